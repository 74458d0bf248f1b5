/*
 * The short and long names dictionary of one database.
 */
package com.e1c.fts.api.facade;

import com.e1c.fts.api.changes.FtsShortLongNamesDict;
import com.e1c.fts.api.changes.FtsShortLongNamesHeader;

public interface IFtsShortLongNamesFacade {

	void saveShortLongNames(FtsShortLongNamesDict dictionary);

	/**
	 * Adds pairs and returns the new version of the dictionary.
	 */
	int addShortLongNames(FtsShortLongNamesDict addition);

	FtsShortLongNamesDict readShortLongNames();

	FtsShortLongNamesHeader getShortLongNamesHeader();

	String getDbName();
}
