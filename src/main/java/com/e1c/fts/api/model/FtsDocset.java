/*
 * A set of documents of one schema sent for indexing together.
 */
package com.e1c.fts.api.model;

public class FtsDocset {
	public final String id;
	public final IFtsDocSchema schema;
	public final IFtsDocEnumeration docs;

	public FtsDocset(String id, IFtsDocSchema schema, IFtsDocEnumeration docs) {
		this.id = id;
		this.schema = schema;
		this.docs = docs;
	}
}
