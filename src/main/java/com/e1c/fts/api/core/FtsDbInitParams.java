/*
 * What a database is registered with: its name, locale, estimated size in bytes (negative when
 * unknown), the use of static synonyms, strict search and the tokenizer (null for the server's
 * default).
 */
package com.e1c.fts.api.core;

import com.e1c.fts.api.dictionaries.FtsSynonymCompositionMode;

import java.util.Locale;
import java.util.Objects;

public class FtsDbInitParams {
	public String dbName;
	public Locale locale = Locale.ROOT;
	public long estimatedSize = -1;
	public FtsSynonymCompositionMode staticSynonyms = FtsSynonymCompositionMode.None;
	public boolean strictSearch;
	public FtsTokenizer tokenizer;

	public FtsDbInitParams(String dbName) {
		this.dbName = dbName;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass()) return false;
		FtsDbInitParams other = (FtsDbInitParams) o;
		return Objects.equals(dbName, other.dbName) && Objects.equals(locale, other.locale)
				&& estimatedSize == other.estimatedSize && staticSynonyms == other.staticSynonyms
				&& strictSearch == other.strictSearch && tokenizer == other.tokenizer;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(dbName);
	}
}
