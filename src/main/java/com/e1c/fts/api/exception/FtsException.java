/*
 * Base of every error of the full-text search service. Besides a message and a cause it carries
 * named text parameters, which travel with the error between server and client.
 */
package com.e1c.fts.api.exception;

import java.util.HashMap;
import java.util.Map;

public class FtsException extends RuntimeException {

	private final Map<String, String> params = new HashMap<>();

	public FtsException(String msg) {
		super(msg);
	}

	/**
	 * A null cause is left unset, so initCause can still attach one later.
	 */
	public FtsException(String msg, Throwable cause) {
		super(msg);
		if (cause != null)
			initCause(cause);
	}

	/**
	 * The live parameter map; changes to it change this exception.
	 */
	public Map<String, String> getParams() {
		return params;
	}
}
