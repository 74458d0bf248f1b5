// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.net;

/**
 * Turns an accepted response into a result while the response is still open.
 */
@FunctionalInterface
public interface IHttpResponseReader<T> {
	T read(IHttpClientResponse response);
}
