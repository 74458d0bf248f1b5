/*
 * Unchecked error raised when a schema has no unique key.
 */
package com.e1c.fts.api.exception;

public class FtsUniqueKeyNotFoundInSchema extends FtsException {

	public FtsUniqueKeyNotFoundInSchema(String msg, Throwable cause) {
		super(msg, cause);
	}
}
