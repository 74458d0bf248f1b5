// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.convert;

/**
 * Gives the converters between text and values of a given Java type.
 */
public interface INeedTextConvert {

	IDirectConvert<Object, String> toText(Class<?> type);

	IDirectConvert<String, ?> fromText(Class<?> type);
}
