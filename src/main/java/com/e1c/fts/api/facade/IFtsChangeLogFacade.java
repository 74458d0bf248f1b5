/*
 * The change log of one database.
 */
package com.e1c.fts.api.facade;

import com.e1c.base.collection.ILineList;
import com.e1c.base.time.IDateTime;
import com.e1c.fts.api.changes.FtsLogCountsByType;
import com.e1c.fts.api.changes.FtsLogEvent;
import com.e1c.fts.api.changes.FtsLogRecord;
import com.e1c.fts.api.changes.FtsLogTotalSize;

import java.util.Enumeration;

public interface IFtsChangeLogFacade {

	boolean hasRecords(IDateTime fromInclusive);

	long countRecords(IDateTime fromInclusive);

	/**
	 * The result holds FtsLogRecord values, which add a time to the type and text of the
	 * FtsLogEvent values that writeEvents takes.
	 */
	ILineList<FtsLogRecord> readRecords(IDateTime fromInclusive, IDateTime toExclusive, int maxCount);

	void writeEvents(Enumeration<FtsLogEvent> events);

	IDateTime currentTime();

	IDateTime getNextTimeToRemoveLogs();

	int removeOutOfUseLogFiles();

	/**
	 * The result is an FtsLogTotalSize: a byte total, the size of each file and the two period
	 * bounds.
	 */
	FtsLogTotalSize calcLogSizes();

	/**
	 * The result is an FtsLogCountsByType: a count for each type name, a total and the two period
	 * bounds.
	 */
	FtsLogCountsByType collectStatistics(String typeRegex, IDateTime fromInclusive, IDateTime toExclusive);

	String getDbName();
}
