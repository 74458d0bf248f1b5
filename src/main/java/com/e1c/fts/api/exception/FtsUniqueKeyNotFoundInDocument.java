/*
 * Unchecked error raised when a document has no unique key.
 */
package com.e1c.fts.api.exception;

public class FtsUniqueKeyNotFoundInDocument extends FtsException {

	public FtsUniqueKeyNotFoundInDocument(String msg, Throwable cause) {
		super(msg, cause);
	}
}
