/*
 * A short name, the long name it stands for, and a description.
 */
package com.e1c.fts.api.changes;

import java.util.Objects;

public class FtsShortLongNamePair {
	public final String shortName;
	public final String longName;
	public final String descr;

	public FtsShortLongNamePair(String shortName, String longName, String descr) {
		this.shortName = shortName;
		this.longName = longName;
		this.descr = descr;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FtsShortLongNamePair)) return false;
		FtsShortLongNamePair other = (FtsShortLongNamePair) o;
		// All three fields go through Objects.equals, so null fields are allowed and two nulls
		// count as equal.
		return Objects.equals(shortName, other.shortName) && Objects.equals(longName, other.longName)
				&& Objects.equals(descr, other.descr);
	}

	@Override
	public int hashCode() {
		// Objects.hash also accepts nulls, so a pair with missing names can still be a hash key.
		return Objects.hash(shortName, longName, descr);
	}
}
