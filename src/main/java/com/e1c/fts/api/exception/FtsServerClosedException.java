package com.e1c.fts.api.exception;

/**
 * The server was stopped and no longer answers.
 */
public class FtsServerClosedException extends FtsException {

	public FtsServerClosedException(Throwable cause) {
		super("The full-text search server is closed.", cause);
	}

	public FtsServerClosedException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
