// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core;

import com.e1c.base.exception.UncheckedError;

public final class Close {

	private Close() {
	}

	/**
	 * Closes every item that is AutoCloseable, all of them even when one fails; the first failure
	 * is thrown at the end. Other items are left alone.
	 */
	public static void closeAll(Iterable<?> items) {
		RuntimeException first = null;
		for (Object item : items) {
			if (item instanceof AutoCloseable) {
				try {
					((AutoCloseable) item).close();
				} catch (Exception e) {
					if (first == null) {
						first = UncheckedError.wrapError(e);
					}
				}
			}
		}
		if (first != null) {
			throw first;
		}
	}
}
