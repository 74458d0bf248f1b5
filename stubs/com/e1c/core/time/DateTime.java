// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core.time;

import com.e1c.base.time.IDateTime;

import java.time.Instant;

/**
 * A point in time with millisecond precision.
 */
public final class DateTime implements IDateTime {

	private final long epochMilli;

	private DateTime(long epochMilli) {
		this.epochMilli = epochMilli;
	}

	public static DateTime of(long epochMilli) {
		return new DateTime(epochMilli);
	}

	public static DateTime of(Instant instant) {
		return new DateTime(instant.toEpochMilli());
	}

	@Override
	public long toEpochMilli() {
		return epochMilli;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IDateTime && ((IDateTime) o).toEpochMilli() == epochMilli;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(epochMilli);
	}

	@Override
	public String toString() {
		return Instant.ofEpochMilli(epochMilli).toString();
	}
}
