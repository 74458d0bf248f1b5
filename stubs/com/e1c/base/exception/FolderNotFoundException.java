// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.exception;

public class FolderNotFoundException extends RuntimeException {

	public FolderNotFoundException(String msg) {
		super(msg);
	}
}
