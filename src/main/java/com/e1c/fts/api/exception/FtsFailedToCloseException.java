/*
 * Unchecked error raised when closing an object fails.
 */
package com.e1c.fts.api.exception;

public class FtsFailedToCloseException extends FtsException {

	public FtsFailedToCloseException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
