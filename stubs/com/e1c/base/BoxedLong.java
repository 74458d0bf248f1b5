// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base;

/**
 * A mutable long that a lambda or an inner class can change.
 */
public final class BoxedLong {

	public long value;

	public static BoxedLong of(long value) {
		BoxedLong box = new BoxedLong();
		box.value = value;
		return box;
	}
}
