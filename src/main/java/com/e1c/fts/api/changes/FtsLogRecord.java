/*
 * A change-log record: the time it was written, its type and text.
 */
package com.e1c.fts.api.changes;

import com.e1c.base.time.IDateTime;

import java.util.Objects;

/**
 * Records compare by time, type and text together, so the same text written at two times gives two
 * distinct records.
 */
public class FtsLogRecord {
	public final IDateTime time;
	public final FtsLogEventType type;
	public final String record;

	public FtsLogRecord(IDateTime time, FtsLogEventType type, String record) {
		this.time = time;
		this.type = type;
		this.record = record;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FtsLogRecord)) return false;
		FtsLogRecord other = (FtsLogRecord) o;
		// The type is an enum, so == is enough; the time and text use Objects.equals, which lets
		// nulls match.
		return Objects.equals(time, other.time) && type == other.type && Objects.equals(record, other.record);
	}

	@Override
	public int hashCode() {
		return Objects.hash(time, type, record);
	}
}
