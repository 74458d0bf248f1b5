/*
 * The state of a database: its parameters, document counts, total size, last update time and the
 * state of each index. A negative size and a zero time mean unknown.
 */
package com.e1c.fts.api.model;

import com.e1c.fts.api.core.FtsDbParams;

import java.util.Arrays;
import java.util.Objects;

public class FtsDbState {
	public FtsDbParams dbParams;
	public long numAvailableDocs;
	public int countReindexMode;
	public long totalSizeInBytes = -1;
	/** Epoch milliseconds. */
	public long lastUpdatedTime;
	public FtsIndexState[] indices = new FtsIndexState[0];

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FtsDbState)) return false;
		FtsDbState other = (FtsDbState) o;
		return Objects.equals(dbParams, other.dbParams) && numAvailableDocs == other.numAvailableDocs
				&& countReindexMode == other.countReindexMode && totalSizeInBytes == other.totalSizeInBytes
				&& lastUpdatedTime == other.lastUpdatedTime && Arrays.equals(indices, other.indices);
	}

	@Override
	public int hashCode() {
		return Objects.hash(dbParams, numAvailableDocs);
	}
}
