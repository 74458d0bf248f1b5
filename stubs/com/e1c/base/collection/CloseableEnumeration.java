// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.collection;

import java.util.Enumeration;

/**
 * An enumeration that holds a resource until it is closed.
 */
public interface CloseableEnumeration<T> extends Enumeration<T>, AutoCloseable {
	@Override
	void close();
}
