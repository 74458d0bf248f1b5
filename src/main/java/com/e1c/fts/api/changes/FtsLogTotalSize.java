/*
 * The size of the whole change log in bytes, per file, and the period it covers.
 */
package com.e1c.fts.api.changes;

import com.e1c.base.time.IDateTime;

import java.util.List;
import java.util.Objects;

public class FtsLogTotalSize {
	public final long totalSize;
	/**
	 * One entry per log file, each a start time and a byte count.
	 */
	public final List<FtsLogFileSize> files;
	public final IDateTime fromInclusive;
	/**
	 * Named as an inclusive bound, unlike the toExclusive bound of FtsLogCountsByType.
	 */
	public final IDateTime toInclusive;

	public FtsLogTotalSize(long totalSize, List<FtsLogFileSize> files, IDateTime fromInclusive, IDateTime toInclusive) {
		this.totalSize = totalSize;
		this.files = files;
		this.fromInclusive = fromInclusive;
		this.toInclusive = toInclusive;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FtsLogTotalSize)) return false;
		FtsLogTotalSize other = (FtsLogTotalSize) o;
		return totalSize == other.totalSize && Objects.equals(files, other.files)
				&& Objects.equals(fromInclusive, other.fromInclusive) && Objects.equals(toInclusive, other.toInclusive);
	}

	@Override
	public int hashCode() {
		// Hashes only totalSize and files, which equals also compares, so equal objects still hash
		// alike.
		return Objects.hash(totalSize, files);
	}
}
