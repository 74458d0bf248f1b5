/*
 * A synonym dictionary is either given with the database (static) or changed while it runs
 * (dynamic).
 */
package com.e1c.fts.api.dictionaries;

public enum FtsSynonymDictionaryType {
	Dynamic,
	Static
}
