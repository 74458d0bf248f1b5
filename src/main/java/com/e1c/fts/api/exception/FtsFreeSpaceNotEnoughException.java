/*
 * Unchecked error raised when there is not enough free space.
 */
package com.e1c.fts.api.exception;

public class FtsFreeSpaceNotEnoughException extends FtsException {

	public FtsFreeSpaceNotEnoughException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
