// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core.collection;

import com.e1c.base.collection.ILineList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * An array list with the read-list helpers.
 */
public class LineList<T> extends ArrayList<T> implements ILineList<T> {

	public LineList() {
	}

	public LineList(int capacity) {
		super(capacity);
	}

	public static <T> LineList<T> copy(Enumeration<? extends T> en) {
		LineList<T> list = new LineList<>();
		while (en.hasMoreElements()) {
			list.add(en.nextElement());
		}
		return list;
	}

	@Override
	@SafeVarargs
	public final boolean addAll(T... items) {
		return Collections.addAll(this, items);
	}

	@Override
	public T first() {
		return get(0);
	}

	@Override
	public <R> LineList<R> map(Function<? super T, ? extends R> mapper) {
		LineList<R> result = new LineList<>(size());
		for (T item : this) {
			result.add(mapper.apply(item));
		}
		return result;
	}

	@Override
	public int knownSize() {
		return size();
	}

	@Override
	public void forAll(Consumer<? super T> action) {
		forEach(action);
	}

	@Override
	public Enumeration<T> getEnumeration() {
		return Collections.enumeration(this);
	}
}
