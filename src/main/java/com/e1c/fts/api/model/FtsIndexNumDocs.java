/*
 * The number of documents available in an index.
 */
package com.e1c.fts.api.model;

import java.util.Objects;

public class FtsIndexNumDocs {
	public final String indexName;
	/**
	 * Held as an int, unlike the long counts of FtsIndexState, so its range ends at
	 * Integer.MAX_VALUE.
	 */
	public final int numAvailableDocs;

	public FtsIndexNumDocs(String indexName, int numAvailableDocs) {
		this.indexName = indexName;
		this.numAvailableDocs = numAvailableDocs;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FtsIndexNumDocs)) return false;
		FtsIndexNumDocs other = (FtsIndexNumDocs) o;
		// Name and count both take part, so two entries for the same index with different counts
		// are unequal and usually hash apart.
		return Objects.equals(indexName, other.indexName) && numAvailableDocs == other.numAvailableDocs;
	}

	@Override
	public int hashCode() {
		return Objects.hash(indexName, numAvailableDocs);
	}
}
