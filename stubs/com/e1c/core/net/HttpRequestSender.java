// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core.net;

import com.e1c.base.exception.IoException;
import com.e1c.base.exception.UnsatisfiedResponseException;
import com.e1c.base.io.IDataWriter;
import com.e1c.base.net.IHttpClientResponse;
import com.e1c.base.net.IHttpRequestSender;
import com.e1c.base.net.IHttpResponseReader;
import com.e1c.base.net.MimeType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sends requests over java.net.HttpURLConnection. A request with a body, or one marked POST, goes
 * out as POST, the body streamed in chunks; any other request is a GET. A 2xx answer is handed to
 * the reader. Any other status throws UnsatisfiedResponseException, which keeps the status and the
 * body; an I/O failure throws IoException with the original exception as its cause.
 */
public class HttpRequestSender implements IHttpRequestSender {

	private static final Pattern CHARSET = Pattern.compile("charset=\"?([^;\"]+)", Pattern.CASE_INSENSITIVE);

	private int chunkLength = 64 * 1024;
	private int connectTimeout = 30 * 1000;

	public void setChunkLength(int chunkLength) {
		this.chunkLength = chunkLength;
	}

	@Override
	public <T> T sendRequest(HttpClientRequest request, IHttpResponseReader<T> reader) {
		URL url = null;
		try {
			url = request.getUri().toUri().toURL();
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(connectTimeout);
			con.setReadTimeout(request.getReadTimeout());
			IDataWriter data = request.getSendingData();
			boolean post = data != null || request.isMethodPost();
			con.setRequestMethod(post ? "POST" : "GET");
			if (post) {
				con.setDoOutput(true);
				if (data != null) {
					con.setChunkedStreamingMode(chunkLength);
					MimeType type = request.getMimeType();
					if (type != null) {
						con.setRequestProperty("Content-Type", type.isText() ? type.getName() + "; charset=UTF-8" : type.getName());
					}
				} else {
					con.setFixedLengthStreamingMode(0);
				}
				try (OutputStream out = con.getOutputStream()) {
					if (data != null) {
						data.write(out);
					}
				}
			}
			int code = con.getResponseCode();
			String contentType = con.getContentType();
			if (code < 200 || code > 299) {
				InputStream err = con.getErrorStream();
				byte[] body = err == null ? new byte[0] : readAndClose(err);
				Response response = new Response(code, contentType, new ByteArrayInputStream(body), body.length);
				throw new UnsatisfiedResponseException(response, "HTTP " + code + " from " + url);
			}
			InputStream in = code == 204 ? InputStream.nullInputStream() : con.getInputStream();
			try (in) {
				if (reader == null) {
					in.transferTo(OutputStream.nullOutputStream());
					return null;
				}
				return reader.read(new Response(code, contentType, in, con.getContentLengthLong()));
			}
		} catch (IOException e) {
			throw new IoException("I/O failure with " + url + ": " + e.getMessage(), e);
		}
	}

	private static byte[] readAndClose(InputStream in) throws IOException {
		try (in) {
			return in.readAllBytes();
		}
	}

	private static final class Response implements IHttpClientResponse {
		private final int code;
		private final String contentType;
		private final InputStream body;
		private final long length;

		Response(int code, String contentType, InputStream body, long length) {
			this.code = code;
			this.contentType = contentType;
			this.body = body;
			this.length = length;
		}

		@Override
		public int getResponseCode() {
			return code;
		}

		@Override
		public InputStream getInputStream() {
			return body;
		}

		@Override
		public boolean noContent() {
			return code == 204 || length == 0;
		}

		@Override
		public MimeType getMimeType() {
			return MimeType.of(contentType);
		}

		@Override
		public Charset getCharset() {
			Matcher m = contentType == null ? null : CHARSET.matcher(contentType);
			return m != null && m.find() ? Charset.forName(m.group(1).trim()) : StandardCharsets.UTF_8;
		}
	}
}
