/*
 * Unchecked error raised when a database is already closed.
 */
package com.e1c.fts.api.exception;

public class FtsDatabaseClosedException extends FtsException {

	public FtsDatabaseClosedException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
