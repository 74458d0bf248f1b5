/*
 * Unchecked error raised when a URI path is not found.
 */
package com.e1c.fts.api.exception;

public class FtsUriPathNotFoundException extends FtsException {

	public FtsUriPathNotFoundException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
