/*
 * Asks which tokens of a query occur in each of the given text pieces.
 */
package com.e1c.fts.api.search;

import java.util.List;
import java.util.Objects;

public class TextHighlightRequest {
	public final String userQuery;
	public final String userQueryFormat;
	public final List<String> textPieces;

	/**
	 * All three values are stored as given, null included. Equality goes through Objects, so null
	 * parts compare without error.
	 */
	public TextHighlightRequest(String userQuery, String userQueryFormat, List<String> textPieces) {
		this.userQuery = userQuery;
		this.userQueryFormat = userQueryFormat;
		this.textPieces = textPieces;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TextHighlightRequest)) return false;
		TextHighlightRequest other = (TextHighlightRequest) o;
		return Objects.equals(userQuery, other.userQuery) && Objects.equals(userQueryFormat, other.userQueryFormat)
				&& Objects.equals(textPieces, other.textPieces);
	}

	/**
	 * Hashes the query text and pieces but not the format, so requests differing only in format
	 * share a hash while equals tells them apart.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(userQuery, textPieces);
	}
}
