// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.net;

import com.e1c.core.net.HttpClientRequest;

public interface IHttpRequestSender {

	/**
	 * Sends the request and hands an accepted response to the reader; a null reader gives null.
	 */
	<T> T sendRequest(HttpClientRequest request, IHttpResponseReader<T> reader);
}
