/*
 * The size in bytes of one change-log file and the time it starts at.
 */
package com.e1c.fts.api.changes;

import com.e1c.base.time.IDateTime;

import java.util.Objects;

public class FtsLogFileSize {
	public final IDateTime timePoint;
	public final long fileSize;

	public FtsLogFileSize(IDateTime timePoint, long fileSize) {
		this.timePoint = timePoint;
		this.fileSize = fileSize;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FtsLogFileSize)) return false;
		FtsLogFileSize other = (FtsLogFileSize) o;
		return Objects.equals(timePoint, other.timePoint) && fileSize == other.fileSize;
	}

	@Override
	public int hashCode() {
		return Objects.hash(timePoint, fileSize);
	}
}
