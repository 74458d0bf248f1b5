/*
 * Unchecked error raised when an object is already closed.
 */
package com.e1c.fts.api.exception;

public class FtsObjectClosedException extends FtsException {

	public FtsObjectClosedException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
