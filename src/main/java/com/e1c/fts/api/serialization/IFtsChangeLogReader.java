/*
 * Reads change-log data from a stream: records and events as closeable enumerations read one by
 * one, and the total size and counts by type as single objects.
 */
package com.e1c.fts.api.serialization;

import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.fts.api.changes.FtsLogCountsByType;
import com.e1c.fts.api.changes.FtsLogEvent;
import com.e1c.fts.api.changes.FtsLogRecord;
import com.e1c.fts.api.changes.FtsLogTotalSize;

import java.io.InputStream;

public interface IFtsChangeLogReader {

	/**
	 * The result is closeable, so callers close it when done.
	 */
	CloseableEnumeration<FtsLogRecord> readLogRecords(InputStream stream);

	CloseableEnumeration<FtsLogEvent> readLogEvents(InputStream stream);

	FtsLogTotalSize readLogTotalSize(InputStream stream);

	FtsLogCountsByType readLogCountsByType(InputStream stream);
}
