// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.collection;

import java.util.function.Consumer;

public interface IReadList<T> extends Enumerable<T> {

	int knownSize();

	T get(int index);

	void forAll(Consumer<? super T> action);
}
