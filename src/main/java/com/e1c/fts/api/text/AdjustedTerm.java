/*
 * A term already brought into the form the query syntax needs; it is written into a query as it
 * is, without escaping.
 */
package com.e1c.fts.api.text;

import java.util.Objects;

public class AdjustedTerm {
	public final String term;

	public AdjustedTerm(String term) {
		this.term = Objects.requireNonNull(term);
	}

	@Override
	public String toString() {
		return term;
	}
}
