/*
 * The schema of the documents of one index: its id and the attribute and field definitions keyed
 * by their ids.
 */
package com.e1c.fts.api.model;

import com.e1c.base.collection.IReadMap;

public interface IFtsDocSchema {

	IFtsSchemaId getId();

	IReadMap<String, FtsAttrDef> getAttrs();

	/**
	 * Null when the schema has no such attribute.
	 */
	FtsAttrDef getAttr(String id);

	IReadMap<String, FtsFieldDef> getFields();

	interface IBuilder {

		IBuilder putAttr(FtsAttrDef attrDef);

		IBuilder putField(FtsFieldDef fieldDef);

		IFtsDocSchema get();
	}
}
