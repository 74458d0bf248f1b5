// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base;

import java.util.AbstractMap;

/**
 * An immutable map entry; key and value may be null.
 */
public final class KeyValue<K, V> extends AbstractMap.SimpleImmutableEntry<K, V> {

	private KeyValue(K key, V value) {
		super(key, value);
	}

	public static <K, V> KeyValue<K, V> of(K key, V value) {
		return new KeyValue<>(key, value);
	}
}
