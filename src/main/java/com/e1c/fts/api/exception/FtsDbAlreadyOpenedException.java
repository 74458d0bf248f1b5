/*
 * Unchecked error raised when a database is already open.
 */
package com.e1c.fts.api.exception;

public class FtsDbAlreadyOpenedException extends FtsException {

	public FtsDbAlreadyOpenedException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
