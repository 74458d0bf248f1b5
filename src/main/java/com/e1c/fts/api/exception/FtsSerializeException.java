/*
 * Error for a message that cannot be written, with or without a cause.
 */
package com.e1c.fts.api.exception;

public class FtsSerializeException extends FtsException {

	public FtsSerializeException(String msg) {
		super(msg);
	}

	public FtsSerializeException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
