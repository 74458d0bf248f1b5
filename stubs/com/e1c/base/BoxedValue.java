// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base;

/**
 * A mutable reference that a lambda or an inner class can change.
 */
public final class BoxedValue<T> {

	public T value;

	public static <T> BoxedValue<T> of(T value) {
		BoxedValue<T> box = new BoxedValue<>();
		box.value = value;
		return box;
	}
}
