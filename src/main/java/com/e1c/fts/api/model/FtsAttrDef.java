/*
 * Schema definition of an attribute: an attribute whose value is the default, which may also be
 * part of the unique key of the documents.
 */
package com.e1c.fts.api.model;

public class FtsAttrDef extends FtsAttr {
	public final boolean uniqueKey;

	public FtsAttrDef(String id, Object value, boolean uniqueKey, FtsType type, boolean stored) {
		super(id, value, type, stored);
		this.uniqueKey = uniqueKey;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FtsAttrDef && super.equals(o) && uniqueKey == ((FtsAttrDef) o).uniqueKey;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
