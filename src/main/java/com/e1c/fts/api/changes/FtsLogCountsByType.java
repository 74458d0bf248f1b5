/*
 * How many change-log records of each type a period holds, and their total.
 */
package com.e1c.fts.api.changes;

import com.e1c.base.time.IDateTime;

import java.util.Map;
import java.util.Objects;

public class FtsLogCountsByType {
	/**
	 * Maps each type name to its number of records; totalCount is a separate field and is not
	 * computed from this map.
	 */
	public final Map<String, Long> counts;
	public final long totalCount;
	public final IDateTime fromInclusive;
	public final IDateTime toExclusive;

	public FtsLogCountsByType(Map<String, Long> counts, long totalCount, IDateTime fromInclusive, IDateTime toExclusive) {
		this.counts = counts;
		this.totalCount = totalCount;
		this.fromInclusive = fromInclusive;
		this.toExclusive = toExclusive;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so a null argument compares unequal without a separate
		// check.
		if (!(o instanceof FtsLogCountsByType)) return false;
		FtsLogCountsByType other = (FtsLogCountsByType) o;
		return Objects.equals(counts, other.counts) && totalCount == other.totalCount
				&& Objects.equals(fromInclusive, other.fromInclusive) && Objects.equals(toExclusive, other.toExclusive);
	}

	@Override
	public int hashCode() {
		// Hashes only counts and totalCount, a subset of what equals compares, so equal objects
		// still get equal hashes.
		return Objects.hash(counts, totalCount);
	}
}
