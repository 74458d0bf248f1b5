/*
 * How often a term occurs: in how many documents and how many times in all.
 */
package com.e1c.fts.api.model;

import java.util.Objects;

public class FtsTermStats {
	public final String term;
	public final int docFreq;
	public final long totalFreq;

	public FtsTermStats(String term, int docFreq, long totalFreq) {
		this.term = term;
		this.docFreq = docFreq;
		this.totalFreq = totalFreq;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FtsTermStats)) return false;
		FtsTermStats other = (FtsTermStats) o;
		return Objects.equals(term, other.term) && docFreq == other.docFreq && totalFreq == other.totalFreq;
	}

	@Override
	public int hashCode() {
		return Objects.hash(term, docFreq, totalFreq);
	}
}
