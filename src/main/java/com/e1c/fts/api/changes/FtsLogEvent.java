/*
 * A change-log event to write: its type and text. The log gives it a time when it is written.
 */
package com.e1c.fts.api.changes;

import java.util.Objects;

public class FtsLogEvent {
	public final FtsLogEventType type;
	public final String record;

	public FtsLogEvent(FtsLogEventType type, String record) {
		this.type = type;
		this.record = record;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FtsLogEvent)) return false;
		FtsLogEvent other = (FtsLogEvent) o;
		return type == other.type && Objects.equals(record, other.record);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, record);
	}
}
