// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core.net;

import com.e1c.base.net.IHttpResponseReader;
import com.e1c.core.io.Io;

public final class HttpResponseReaders {

	private HttpResponseReaders() {
	}

	/**
	 * The whole body as text in the response's charset.
	 */
	public static final IHttpResponseReader<String> toText =
			response -> Io.readAllText(response.getInputStream(), response.getCharset()).toString();
}
