/*
 * Unchecked error raised when updating an index fails.
 */
package com.e1c.fts.api.exception;

public class FtsUpdateIndexFailedException extends FtsException {

	public FtsUpdateIndexFailedException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
