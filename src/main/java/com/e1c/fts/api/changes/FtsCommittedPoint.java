/*
 * A commit of the indexing state: the point up to which changes were indexed and when it was
 * committed.
 */
package com.e1c.fts.api.changes;

import com.e1c.base.time.IDateTime;

import java.util.Objects;

public class FtsCommittedPoint {
	public final IDateTime indexedPoint;
	public final IDateTime commitTime;

	public FtsCommittedPoint(IDateTime indexedPoint, IDateTime commitTime) {
		this.indexedPoint = indexedPoint;
		this.commitTime = commitTime;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FtsCommittedPoint)) return false;
		FtsCommittedPoint other = (FtsCommittedPoint) o;
		return Objects.equals(indexedPoint, other.indexedPoint) && Objects.equals(commitTime, other.commitTime);
	}

	@Override
	public int hashCode() {
		return Objects.hash(indexedPoint, commitTime);
	}
}
