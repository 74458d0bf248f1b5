/*
 * The version and description of a short and long names dictionary, without its pairs.
 */
package com.e1c.fts.api.changes;

import java.util.Objects;

public class FtsShortLongNamesHeader {
	public final int version;
	public final String descr;

	public FtsShortLongNamesHeader(int version, String descr) {
		this.version = version;
		this.descr = descr;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FtsShortLongNamesHeader)) return false;
		FtsShortLongNamesHeader other = (FtsShortLongNamesHeader) o;
		return version == other.version && Objects.equals(descr, other.descr);
	}

	@Override
	public int hashCode() {
		return Objects.hash(version, descr);
	}
}
