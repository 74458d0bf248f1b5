// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core.collection;

import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.collection.Enumerable;
import com.e1c.base.exception.UncheckedError;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Helpers for enumerations.
 */
public final class En {

	private En() {
	}

	public static <T> CloseableEnumeration<T> empty() {
		return toCloseable(Collections.emptyEnumeration(), null);
	}

	/**
	 * Closing the result closes the given closeable, which may be null.
	 */
	public static <T> CloseableEnumeration<T> toCloseable(Enumeration<T> en, AutoCloseable closeable) {
		return new CloseableEnumeration<T>() {
			@Override
			public boolean hasMoreElements() {
				return en.hasMoreElements();
			}

			@Override
			public T nextElement() {
				return en.nextElement();
			}

			@Override
			public void close() {
				if (closeable != null) {
					try {
						closeable.close();
					} catch (Exception e) {
						throw UncheckedError.wrapError(e);
					}
				}
			}
		};
	}

	/**
	 * Reads the rest of the enumeration into memory and closes it; null stays null.
	 */
	public static <T> CloseableEnumeration<T> memorize(CloseableEnumeration<T> en) {
		if (en == null) {
			return null;
		}
		try {
			return toCloseable(LineList.copy(en).getEnumeration(), null);
		} finally {
			en.close();
		}
	}

	public static <T> Iterator<T> toIter(Enumeration<T> en) {
		return en.asIterator();
	}

	public static <T> void addAll(Collection<? super T> to, Iterable<? extends T> from) {
		for (T item : from) {
			to.add(item);
		}
	}

	public static <T> void addAll(Collection<? super T> to, Enumerable<? extends T> from) {
		Enumeration<? extends T> en = from.getEnumeration();
		while (en.hasMoreElements()) {
			to.add(en.nextElement());
		}
	}

	public static boolean isNotEmpty(Collection<?> items) {
		return items != null && !items.isEmpty();
	}
}
