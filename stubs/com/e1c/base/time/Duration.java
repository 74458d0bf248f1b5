// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.time;

/**
 * A span of time in milliseconds.
 */
public final class Duration {

	private final long millis;

	private Duration(long millis) {
		this.millis = millis;
	}

	public static Duration ofMillis(long millis) {
		return new Duration(millis);
	}

	public long toMillis() {
		return millis;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Duration && ((Duration) o).millis == millis;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(millis);
	}

	@Override
	public String toString() {
		return millis + " ms";
	}
}
