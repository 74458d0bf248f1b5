/*
 * Error for a message that cannot be read, with or without a cause; FtsXmlTagNotFoundException
 * extends it.
 */
package com.e1c.fts.api.exception;

public class FtsDeserializeException extends FtsException {

	public FtsDeserializeException(String msg) {
		super(msg);
	}

	public FtsDeserializeException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
