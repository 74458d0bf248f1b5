/*
 * Unchecked error raised when an object is not yet initialized.
 */
package com.e1c.fts.api.exception;

public class FtsObjectNotInitializedException extends FtsException {

	public FtsObjectNotInitializedException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
