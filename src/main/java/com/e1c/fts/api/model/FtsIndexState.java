/*
 * The state of one index: document counts, sizes, segments, references, last update time and
 * mode flags. A negative new size and a zero time mean unknown.
 */
package com.e1c.fts.api.model;

import java.util.Objects;

public class FtsIndexState {
	public String indexName = "";
	public long numAvailableDocs;
	public long numNewDocs;
	public long currentIndexSize;
	public long newIndexSize = -1;
	public int segmentCount;
	public int externalRefsCount;
	/** Epoch milliseconds. */
	public long lastUpdatedTime;
	public boolean reindexMode;
	public boolean isIndexFrozen;
	public boolean splitMode;

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FtsIndexState)) return false;
		FtsIndexState other = (FtsIndexState) o;
		return indexName.equals(other.indexName) && numAvailableDocs == other.numAvailableDocs
				&& numNewDocs == other.numNewDocs && currentIndexSize == other.currentIndexSize
				&& newIndexSize == other.newIndexSize && segmentCount == other.segmentCount
				&& externalRefsCount == other.externalRefsCount && lastUpdatedTime == other.lastUpdatedTime
				&& reindexMode == other.reindexMode && isIndexFrozen == other.isIndexFrozen
				&& splitMode == other.splitMode;
	}

	@Override
	public int hashCode() {
		return Objects.hash(indexName, numAvailableDocs);
	}
}
