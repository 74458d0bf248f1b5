// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base;

import com.e1c.base.exception.UncheckedError;

/**
 * Hands an object over together with the duty to close it.
 */
public class MustClose<T extends AutoCloseable> implements AutoCloseable {

	public final T obj;

	public MustClose(T obj) {
		this.obj = obj;
	}

	@Override
	public void close() {
		try {
			if (obj != null) {
				obj.close();
			}
		} catch (Exception e) {
			throw UncheckedError.wrapError(e);
		}
	}
}
