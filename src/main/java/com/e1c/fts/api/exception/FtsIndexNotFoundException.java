/*
 * Error for a missing index; the two-name form puts both the index name and the database name into
 * its message.
 */
package com.e1c.fts.api.exception;

public class FtsIndexNotFoundException extends FtsException {

	public FtsIndexNotFoundException(String dbName, String indexName) {
		super("The index '" + indexName + "' of the database '" + dbName + "' is not found.");
	}

	public FtsIndexNotFoundException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
