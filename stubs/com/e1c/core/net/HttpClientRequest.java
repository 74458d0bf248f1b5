// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core.net;

import com.e1c.base.io.IDataWriter;
import com.e1c.base.net.IUri;
import com.e1c.base.net.MimeType;

/**
 * What to send: the address, an optional body with its type, the read timeout and the method.
 */
public class HttpClientRequest {

	private IUri uri;
	private IDataWriter sendingData;
	private MimeType mimeType;
	private int readTimeout;
	private boolean methodPost;

	public HttpClientRequest setUri(IUri uri) {
		this.uri = uri;
		return this;
	}

	/**
	 * A null writer means no body.
	 */
	public HttpClientRequest setSendingData(IDataWriter writer, MimeType mimeType) {
		this.sendingData = writer;
		this.mimeType = mimeType;
		return this;
	}

	/**
	 * In milliseconds; 0 waits without limit.
	 */
	public HttpClientRequest setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
		return this;
	}

	/**
	 * Sends POST even without a body.
	 */
	public HttpClientRequest setMethodPost() {
		this.methodPost = true;
		return this;
	}

	public IUri getUri() {
		return uri;
	}

	public IDataWriter getSendingData() {
		return sendingData;
	}

	public MimeType getMimeType() {
		return mimeType;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public boolean isMethodPost() {
		return methodPost;
	}
}
