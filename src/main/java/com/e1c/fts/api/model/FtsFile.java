/*
 * A file attached to a document as its content: base64 data with its media type.
 */
package com.e1c.fts.api.model;

import java.util.Objects;

public class FtsFile {
	public final String id;
	public final String mimeType;
	public final int contentLength;
	public final String data;

	/**
	 * Values are stored unchecked: contentLength is taken as given, not computed from data.
	 */
	public FtsFile(String id, String mimeType, int contentLength, String data) {
		this.id = id;
		this.mimeType = mimeType;
		this.contentLength = contentLength;
		this.data = data;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FtsFile)) return false;
		FtsFile other = (FtsFile) o;
		return Objects.equals(id, other.id) && Objects.equals(mimeType, other.mimeType)
				&& contentLength == other.contentLength && Objects.equals(data, other.data);
	}

	/**
	 * Hashes only id and data, a subset of what equals compares, so files differing only in media
	 * type or length share a hash and still differ under equals.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(id, data);
	}
}
