// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core.ioc;

import com.e1c.base.exception.ObjectClosedException;

/**
 * Base for a set of dependencies that is closed as a whole.
 */
public abstract class CloseableDependencies<T extends CloseableDependencies<T>> implements AutoCloseable {

	protected volatile boolean closed = false;

	@Override
	public void close() {
		closed = true;
	}

	public void checkClosed() {
		if (closed) {
			throw new ObjectClosedException(getClass().getSimpleName() + " is closed.");
		}
	}
}
