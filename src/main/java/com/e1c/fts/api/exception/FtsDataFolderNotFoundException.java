/*
 * Unchecked error raised when a data folder cannot be found.
 */
package com.e1c.fts.api.exception;

public class FtsDataFolderNotFoundException extends FtsException {

	public FtsDataFolderNotFoundException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
