/*
 * Unchecked error raised when parsing fails.
 */
package com.e1c.fts.api.exception;

public class FtsParseException extends FtsException {

	public FtsParseException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
