// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.collection;

import java.util.Enumeration;

public interface Enumerable<T> {
	Enumeration<T> getEnumeration();
}
