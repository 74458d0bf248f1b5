// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.net;

import java.io.InputStream;
import java.nio.charset.Charset;

public interface IHttpClientResponse {

	int getResponseCode();

	InputStream getInputStream();

	/**
	 * True for status 204 or an empty body.
	 */
	boolean noContent();

	MimeType getMimeType();

	Charset getCharset();
}
