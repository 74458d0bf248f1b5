/*
 * Unchecked error raised when an index is locked.
 */
package com.e1c.fts.api.exception;

public class FtsIndexLockedException extends FtsException {

	public FtsIndexLockedException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
