/*
 * Writes to the given stream the same four kinds of change-log data that the reader reads.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.changes.FtsLogCountsByType;
import com.e1c.fts.api.changes.FtsLogEvent;
import com.e1c.fts.api.changes.FtsLogRecord;
import com.e1c.fts.api.changes.FtsLogTotalSize;

import java.io.OutputStream;
import java.util.Enumeration;

public interface IFtsChangeLogWriter {

	/**
	 * Events and records arrive as plain enumerations, which the writer consumes in order.
	 */
	void writeLogEvents(OutputStream stream, Enumeration<FtsLogEvent> events);

	void writeLogRecords(OutputStream stream, Enumeration<FtsLogRecord> records);

	/**
	 * Only this method takes a format along with its value.
	 */
	void writeLogTotalSize(OutputStream stream, FtsLogTotalSize size, NumBytesFormat format);

	void writeLogCountsByType(OutputStream stream, FtsLogCountsByType counts);
}
