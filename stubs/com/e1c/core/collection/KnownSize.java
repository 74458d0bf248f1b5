// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core.collection;

import java.util.Collection;

public final class KnownSize {

	private KnownSize() {
	}

	/**
	 * The size of a collection, or -1 when the items can only be counted by walking them.
	 */
	public static int getKnownSize(Iterable<?> items) {
		return items instanceof Collection ? ((Collection<?>) items).size() : -1;
	}
}
