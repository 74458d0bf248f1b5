// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base;

public final class FirstNotNull {

	private FirstNotNull() {
	}

	public static <T> T of(T first, T second) {
		return first != null ? first : second;
	}
}
