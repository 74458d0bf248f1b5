/*
 * Error for a missing database; the one-argument form builds its message from the database name.
 */
package com.e1c.fts.api.exception;

public class FtsDbNotFoundException extends FtsException {

	public FtsDbNotFoundException(String dbName) {
		super("The database '" + dbName + "' is not found.");
	}

	public FtsDbNotFoundException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
