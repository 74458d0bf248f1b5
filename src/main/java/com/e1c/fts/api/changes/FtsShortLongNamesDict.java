/*
 * A versioned dictionary of short and long name pairs.
 */
package com.e1c.fts.api.changes;

import java.util.List;
import java.util.Objects;

public class FtsShortLongNamesDict {
	/**
	 * Compared with List.equals, so the same pairs in a different order make a different
	 * dictionary.
	 */
	public final List<FtsShortLongNamePair> pairs;
	public final int version;
	public final String descr;

	public FtsShortLongNamesDict(List<FtsShortLongNamePair> pairs, int version, String descr) {
		this.pairs = pairs;
		this.version = version;
		this.descr = descr;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FtsShortLongNamesDict)) return false;
		FtsShortLongNamesDict other = (FtsShortLongNamesDict) o;
		// Equal only when the pairs match in order and the version and description also match.
		return Objects.equals(pairs, other.pairs) && version == other.version && Objects.equals(descr, other.descr);
	}

	@Override
	public int hashCode() {
		return Objects.hash(pairs, version, descr);
	}
}
