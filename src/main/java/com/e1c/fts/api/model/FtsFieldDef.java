/*
 * Schema definition of a full-text field.
 */
package com.e1c.fts.api.model;

import java.util.Objects;

public class FtsFieldDef {
	public final String id;

	private FtsFieldDef(String id) {
		this.id = id;
	}

	/**
	 * The constructor is private, so definitions are made here. Equality and hash use the id
	 * alone, null ids included.
	 */
	public static FtsFieldDef of(String id) {
		return new FtsFieldDef(id);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FtsFieldDef && Objects.equals(id, ((FtsFieldDef) o).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}
}
