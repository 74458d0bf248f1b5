/*
 * Types of document attribute values: the name used in messages and the Java type of the value.
 */
package com.e1c.fts.api.model;

import com.e1c.base.time.IDateTime;

public enum FtsType {
	Text("text", String.class),
	Integer("integer", java.lang.Long.class),
	Number("number", Double.class),
	Boolean("boolean", java.lang.Boolean.class),
	DateTime("datetime", IDateTime.class),
	/** A type name that is not known; the value stays text. */
	Unknown("unknown", String.class);

	public final String typeName;
	public final Class<?> javaType;

	FtsType(String typeName, Class<?> javaType) {
		this.typeName = typeName;
		this.javaType = javaType;
	}

	/**
	 * Unknown for a name no type has.
	 */
	public static FtsType fromName(String name) {
		for (FtsType type : values()) {
			if (type.typeName.equalsIgnoreCase(name)) {
				return type;
			}
		}
		return Unknown;
	}
}
