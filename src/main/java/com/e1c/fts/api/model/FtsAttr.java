/*
 * A document attribute: id, value, value type and whether the index stores the value so that
 * search results can return it.
 */
package com.e1c.fts.api.model;

import java.util.Objects;

public class FtsAttr {
	public final String id;
	public final Object value;
	public final FtsType type;
	public final boolean stored;

	public FtsAttr(String id, Object value, FtsType type, boolean stored) {
		this.id = id;
		this.value = value;
		this.type = type;
		this.stored = stored;
	}

	public static FtsAttr stored(String id, Object value, FtsType type) {
		return new FtsAttr(id, value, type, true);
	}

	/**
	 * The same attribute with another value.
	 */
	public FtsAttr changeValue(Object newValue) {
		return new FtsAttr(id, newValue, type, stored);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FtsAttr)) return false;
		FtsAttr other = (FtsAttr) o;
		return Objects.equals(id, other.id) && Objects.equals(value, other.value)
				&& type == other.type && stored == other.stored;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, value);
	}

	@Override
	public String toString() {
		return id + "=" + value;
	}
}
