/*
 * The synonym dictionaries of one database.
 */
package com.e1c.fts.api.facade;

import com.e1c.base.funcs.Consumer;
import com.e1c.fts.api.dictionaries.FtsSynonymDictionaryType;
import com.e1c.fts.api.dictionaries.IFtsSynonymEnumeration;
import com.e1c.fts.api.dictionaries.Synonym;

import java.util.List;

public interface IFtsDictionariesFacade {

	void replaceSynonyms(IFtsSynonymEnumeration synonyms);

	void addSynonyms(IFtsSynonymEnumeration synonyms);

	/**
	 * The group the synonym belongs to, empty when there is none.
	 */
	List<Synonym> findSynonyms(String synonym, FtsSynonymDictionaryType type);

	/**
	 * Hands the dictionary to the consumer while it is read; false when there is none.
	 */
	boolean readSynonyms(FtsSynonymDictionaryType type, Consumer<IFtsSynonymEnumeration> consumer);

	boolean hasSynonyms(FtsSynonymDictionaryType type);

	String getDbName();
}
