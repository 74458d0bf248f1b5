/*
 * Unchecked error raised when an index is already closed.
 */
package com.e1c.fts.api.exception;

public class FtsIndexClosedException extends FtsException {

	public FtsIndexClosedException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
