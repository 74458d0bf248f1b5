/*
 * Unchecked error raised when a configuration file cannot be found.
 */
package com.e1c.fts.api.exception;

public class FtsConfigFileNotFoundException extends FtsException {

	public FtsConfigFileNotFoundException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
