/*
 * A search query: the shared query parts plus paging, a time limit and an overflow limit.
 */
package com.e1c.fts.api.model;

import com.e1c.base.time.Duration;

import java.util.Objects;

public class FtsSearchQuery extends FtsBaseSearchQuery {
	public int skip = 0;
	public int take = Integer.MAX_VALUE;
	/** Zero means no time limit. */
	public Duration searchTimeout = Duration.ofMillis(0);
	public long overflow;

	@Override
	public boolean equals(Object o) {
		if (!super.equals(o)) return false;
		FtsSearchQuery other = (FtsSearchQuery) o;
		return skip == other.skip && take == other.take
				&& Objects.equals(searchTimeout, other.searchTimeout) && overflow == other.overflow;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
