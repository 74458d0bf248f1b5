/*
 * Unchecked error raised when indexing fails.
 */
package com.e1c.fts.api.exception;

public class FtsIndexationFailedException extends FtsException {

	public FtsIndexationFailedException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
