/*
 * Unchecked error raised when a configuration is invalid.
 */
package com.e1c.fts.api.exception;

public class FtsInvalidConfigurationException extends FtsException {

	public FtsInvalidConfigurationException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
