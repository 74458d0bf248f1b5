/*
 * A full-text field of a document: its id and its text.
 */
package com.e1c.fts.api.model;

import java.util.Objects;

public class FtsField {
	public final String id;
	public final String value;

	private FtsField(String id, String value) {
		this.id = id;
		this.value = value;
	}

	/**
	 * The constructor is private, so fields are made here, with id and text kept as given.
	 */
	public static FtsField of(String id, String value) {
		return new FtsField(id, value);
	}

	/**
	 * Two fields are equal when both id and text match, null included, so documents compare their
	 * field maps by content.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FtsField)) return false;
		FtsField other = (FtsField) o;
		return Objects.equals(id, other.id) && Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, value);
	}
}
