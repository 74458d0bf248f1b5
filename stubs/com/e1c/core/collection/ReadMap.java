// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core.collection;

import com.e1c.base.collection.IReadMap;

import java.util.Map;
import java.util.function.BiConsumer;

/**
 * A read-only view of a map; two read maps are equal when their entries are.
 */
public final class ReadMap<K, V> implements IReadMap<K, V> {

	private final Map<K, V> map;

	private ReadMap(Map<K, V> map) {
		this.map = map;
	}

	public static <K, V> ReadMap<K, V> of(Map<K, V> map) {
		return new ReadMap<>(map);
	}

	public Map<K, V> innerMap() {
		return map;
	}

	@Override
	public V get(K key) {
		return map.get(key);
	}

	@Override
	public boolean isEmpty() {
		return map.isEmpty();
	}

	@Override
	public int knownSize() {
		return map.size();
	}

	@Override
	public void forEach(BiConsumer<? super K, ? super V> action) {
		map.forEach(action);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ReadMap && map.equals(((ReadMap<?, ?>) o).map);
	}

	@Override
	public int hashCode() {
		return map.hashCode();
	}

	@Override
	public String toString() {
		return map.toString();
	}
}
