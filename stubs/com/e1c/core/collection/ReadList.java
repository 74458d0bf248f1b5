// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core.collection;

import com.e1c.base.collection.IReadList;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Consumer;

/**
 * A read-only view of a list; two read lists are equal when their items are.
 */
public final class ReadList<T> implements IReadList<T> {

	private final List<T> items;

	private ReadList(List<T> items) {
		this.items = Collections.unmodifiableList(items);
	}

	public static <T> ReadList<T> of(List<T> items) {
		return new ReadList<>(items);
	}

	@SafeVarargs
	public static <T> ReadList<T> of(T... items) {
		return new ReadList<>(Arrays.asList(items));
	}

	@Override
	public int knownSize() {
		return items.size();
	}

	@Override
	public T get(int index) {
		return items.get(index);
	}

	@Override
	public void forAll(Consumer<? super T> action) {
		items.forEach(action);
	}

	@Override
	public Enumeration<T> getEnumeration() {
		return Collections.enumeration(items);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ReadList && items.equals(((ReadList<?>) o).items);
	}

	@Override
	public int hashCode() {
		return items.hashCode();
	}

	@Override
	public String toString() {
		return items.toString();
	}
}
