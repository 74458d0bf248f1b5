/*
 * The parameters of a registered database: those it was registered with plus the use of dynamic
 * synonyms.
 */
package com.e1c.fts.api.core;

import com.e1c.fts.api.dictionaries.FtsSynonymCompositionMode;

public class FtsDbParams extends FtsDbInitParams {
	public FtsSynonymCompositionMode dynamicSynonyms = FtsSynonymCompositionMode.None;

	public FtsDbParams(String dbName) {
		super(dbName);
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && dynamicSynonyms == ((FtsDbParams) o).dynamicSynonyms;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
