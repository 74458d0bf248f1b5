/*
 * A synonym dictionary: each element is one group of synonyms.
 */
package com.e1c.fts.api.dictionaries;

import java.util.List;

public interface IFtsSynonymEnumeration extends IFtsDictionaryEnumeration<List<Synonym>> {
	FtsSynonymDictionaryType getDictionaryType();
}
