// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base;

/**
 * A mutable int that a lambda or an inner class can change.
 */
public final class BoxedInt {

	public int value;

	public static BoxedInt of(int value) {
		BoxedInt box = new BoxedInt();
		box.value = value;
		return box;
	}
}
