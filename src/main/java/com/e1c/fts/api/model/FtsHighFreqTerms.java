/*
 * The most frequent terms of a database field and the number of documents in each index.
 */
package com.e1c.fts.api.model;

import java.util.Arrays;
import java.util.Objects;

public class FtsHighFreqTerms {
	public String dbName;
	public String field;
	public FtsTermStats[] terms = new FtsTermStats[0];
	public FtsIndexNumDocs[] indices = new FtsIndexNumDocs[0];

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FtsHighFreqTerms)) return false;
		FtsHighFreqTerms other = (FtsHighFreqTerms) o;
		return Objects.equals(dbName, other.dbName) && Objects.equals(field, other.field)
				&& Arrays.equals(terms, other.terms) && Arrays.equals(indices, other.indices);
	}

	@Override
	public int hashCode() {
		return Objects.hash(dbName, field);
	}
}
