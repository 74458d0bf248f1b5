// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.exception;

/**
 * A value could not be converted from one type to another.
 */
public class ConvertException extends RuntimeException {

	public ConvertException(String msg) {
		super(msg);
	}

	public ConvertException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public ConvertException(Object value, Class<?> originType, Class<?> targetType, Throwable cause) {
		super("Can not convert '" + value + "' from " + originType.getSimpleName()
				+ " to " + targetType.getSimpleName() + ".", cause);
	}
}
