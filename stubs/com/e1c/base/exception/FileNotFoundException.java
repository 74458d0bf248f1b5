// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.exception;

public class FileNotFoundException extends RuntimeException {

	public FileNotFoundException(String msg) {
		super(msg);
	}
}
