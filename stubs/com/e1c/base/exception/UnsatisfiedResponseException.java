// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.exception;

import com.e1c.base.net.IHttpClientResponse;

/**
 * The server answered with a status outside 2xx; the response, with its body, stays readable.
 */
public class UnsatisfiedResponseException extends RuntimeException {

	private final IHttpClientResponse response;

	public UnsatisfiedResponseException(IHttpClientResponse response, String msg) {
		super(msg);
		this.response = response;
	}

	public int getResponseCode() {
		return response.getResponseCode();
	}

	public IHttpClientResponse getResponse() {
		return response;
	}
}
