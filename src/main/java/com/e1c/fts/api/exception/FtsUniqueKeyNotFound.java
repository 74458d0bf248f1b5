/*
 * Unchecked error raised when a unique key is not found.
 */
package com.e1c.fts.api.exception;

public class FtsUniqueKeyNotFound extends FtsException {

	public FtsUniqueKeyNotFound(String msg, Throwable cause) {
		super(msg, cause);
	}
}
