/*
 * Information about one database.
 */
package com.e1c.fts.api.facade;

import com.e1c.fts.api.core.CalcStateFlags;
import com.e1c.fts.api.core.FtsDbParams;
import com.e1c.fts.api.exception.FtsDbNotFoundException;
import com.e1c.fts.api.model.FtsDbState;
import com.e1c.fts.api.model.FtsHighFreqTerms;
import com.e1c.fts.api.model.FtsIndexFilter;

public interface IFtsDbInfoFacade {

	FtsHighFreqTerms getHighFreqTerms(int numTerms, String field, FtsIndexFilter indices);

	/**
	 * FtsDbParams adds the dynamic synonym mode to the fields a database is registered with.
	 */
	FtsDbParams getDbParams();

	/**
	 * Pass CalcStateFlags.None or FSync. FtsDbNotFoundException is unchecked because FtsException
	 * extends RuntimeException, so callers need not catch it.
	 */
	FtsDbState getDbState(CalcStateFlags flags) throws FtsDbNotFoundException;

	boolean isDbRegistered();

	boolean isIndexExists(String indexName);

	String getDbName();
}
