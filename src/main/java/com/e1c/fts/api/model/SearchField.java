/*
 * An extra field to search in, with the weight of its matches.
 */
package com.e1c.fts.api.model;

import java.util.Objects;

public class SearchField {
	public final String name;
	public final float boost;

	public SearchField(String name, float boost) {
		this.name = name;
		this.boost = boost;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SearchField)) return false;
		SearchField other = (SearchField) o;
		return Objects.equals(name, other.name) && boost == other.boost;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, boost);
	}
}
