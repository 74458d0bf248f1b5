// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.exception;

/**
 * Unchecked input/output failure; the original I/O exception is the cause.
 */
public class IoException extends RuntimeException {

	public IoException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
