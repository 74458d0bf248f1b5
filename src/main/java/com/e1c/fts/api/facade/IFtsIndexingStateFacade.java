/*
 * The indexing state of one database: how far the change log has been indexed.
 */
package com.e1c.fts.api.facade;

import com.e1c.base.time.IDateTime;
import com.e1c.fts.api.changes.FtsCommittedPoint;

public interface IFtsIndexingStateFacade {

	void commitPoint(IDateTime point);

	int getRecordCount();

	FtsCommittedPoint[] getLastCommittedPoints(int count);

	String getDbName();
}
