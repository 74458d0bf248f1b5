// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.collection;

import java.util.List;
import java.util.function.Function;

public interface ILineList<T> extends List<T>, IReadList<T> {

	@SuppressWarnings("unchecked")
	boolean addAll(T... items);

	T first();

	<R> ILineList<R> map(Function<? super T, ? extends R> mapper);
}
