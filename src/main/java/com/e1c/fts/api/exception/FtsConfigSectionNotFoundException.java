/*
 * Unchecked error raised when a configuration section cannot be found.
 */
package com.e1c.fts.api.exception;

public class FtsConfigSectionNotFoundException extends FtsException {

	public FtsConfigSectionNotFoundException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
