// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.collection;

import java.util.function.BiConsumer;

public interface IReadMap<K, V> {

	V get(K key);

	boolean isEmpty();

	int knownSize();

	void forEach(BiConsumer<? super K, ? super V> action);
}
