// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.exception;

public class ObjectClosedException extends RuntimeException {

	public ObjectClosedException(String msg) {
		super(msg);
	}
}
