// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;

/**
 * Turns any value into its toString text; null gives null.
 */
public final class ConvertObjectToText implements IDirectConvert<Object, String> {

	public static final ConvertObjectToText Instance = new ConvertObjectToText();

	@Override
	public Class<?> getTargetType() {
		return String.class;
	}

	@Override
	public Class<?> getOriginType() {
		return Object.class;
	}

	@Override
	public String convert(Object value) {
		return value == null ? null : value.toString();
	}
}
