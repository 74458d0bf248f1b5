/*
 * Unchecked error raised when something requested is not found.
 */
package com.e1c.fts.api.exception;

public class FtsNotFoundException extends FtsException {

	public FtsNotFoundException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
