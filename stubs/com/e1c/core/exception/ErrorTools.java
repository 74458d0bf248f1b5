// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core.exception;

public final class ErrorTools {

	private ErrorTools() {
	}

	/**
	 * The message, or the simple class name when there is none.
	 */
	public static String getGuaranteedMessage(Throwable error) {
		String msg = error.getMessage();
		return msg == null || msg.isEmpty() ? error.getClass().getSimpleName() : msg;
	}

	/**
	 * One line such as "IllegalStateException: bad state".
	 */
	public static String makeShortText(Throwable error) {
		return error.getClass().getSimpleName() + ": " + getGuaranteedMessage(error);
	}
}
