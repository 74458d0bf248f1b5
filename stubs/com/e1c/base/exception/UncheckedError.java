// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.exception;

/**
 * Carries a checked error through code that may throw only unchecked ones.
 */
public class UncheckedError extends RuntimeException {

	public UncheckedError(Throwable cause) {
		super(cause);
	}

	/**
	 * Runtime exceptions come back as they are; anything else is wrapped.
	 */
	public static RuntimeException wrapError(Throwable error) {
		if (error instanceof RuntimeException) {
			return (RuntimeException) error;
		}
		return new UncheckedError(error);
	}
}
