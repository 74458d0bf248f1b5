// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core.net;

import com.e1c.base.net.IUri;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds addresses such as http://host:port/app/cmd/path/db(name)/idx(a,b)?query=text.
 * A function becomes a path segment name(value), with list values joined by commas and a bare
 * function written as name(). Once encodeFunctions and encodeQueryParams are called, every
 * character of a value outside A-Z, a-z, 0-9 and -_.~ is percent-encoded from its UTF-8 bytes.
 */
public class UriBuilder implements IUri {

	private String scheme = "http";
	private String host = "localhost";
	private int port = -1;
	private final List<String> path = new ArrayList<>();
	private final List<String[]> functions = new ArrayList<>();
	private final List<String[]> params = new ArrayList<>();
	private boolean encodeFunctions;
	private boolean encodeParams;

	/**
	 * Takes scheme, host, port and path from a base address.
	 */
	public UriBuilder setBase(String base) {
		URI uri = URI.create(base);
		setScheme(uri.getScheme());
		setHost(uri.getHost());
		setPort(uri.getPort());
		addPath(uri.getPath());
		return this;
	}

	public UriBuilder setScheme(String scheme) {
		this.scheme = scheme;
		return this;
	}

	public UriBuilder setHost(String host) {
		this.host = host;
		return this;
	}

	/**
	 * -1 leaves the port out.
	 */
	public UriBuilder setPort(int port) {
		this.port = port;
		return this;
	}

	/**
	 * Adds the non-empty segments of the given path.
	 */
	public UriBuilder addPath(String segments) {
		if (segments != null) {
			for (String s : segments.split("/")) {
				if (!s.isEmpty()) {
					path.add(s);
				}
			}
		}
		return this;
	}

	public UriBuilder addFunction(String name) {
		functions.add(new String[] {name});
		return this;
	}

	public UriBuilder addFunction(String name, String value) {
		functions.add(new String[] {name, value});
		return this;
	}

	public UriBuilder addFunction(String name, Iterable<String> values) {
		List<String> items = new ArrayList<>();
		values.forEach(items::add);
		items.add(0, name);
		functions.add(items.toArray(new String[0]));
		return this;
	}

	public UriBuilder addParam(String name, String value) {
		params.add(new String[] {name, value});
		return this;
	}

	public UriBuilder encodeFunctions() {
		encodeFunctions = true;
		return this;
	}

	public UriBuilder encodeQueryParams() {
		encodeParams = true;
		return this;
	}

	public IUri buildUri() {
		URI uri = toUri();
		return () -> uri;
	}

	@Override
	public URI toUri() {
		return URI.create(toString());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(scheme).append("://").append(host);
		if (port != -1) {
			sb.append(':').append(port);
		}
		for (String s : path) {
			sb.append('/').append(s);
		}
		for (String[] f : functions) {
			sb.append('/').append(f[0]).append('(');
			for (int i = 1; i < f.length; i++) {
				if (i > 1) {
					sb.append(',');
				}
				sb.append(encodeFunctions ? encode(f[i]) : f[i]);
			}
			sb.append(')');
		}
		char sep = '?';
		for (String[] p : params) {
			sb.append(sep).append(encode(p[0])).append('=').append(encodeParams ? encode(p[1]) : p[1]);
			sep = '&';
		}
		return sb.toString();
	}

	private static String encode(String value) {
		StringBuilder sb = new StringBuilder();
		for (byte b : (value == null ? "" : value).getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (b & 0xFF);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				sb.append('%').append(String.format("%02X", b & 0xFF));
			}
		}
		return sb.toString();
	}
}
