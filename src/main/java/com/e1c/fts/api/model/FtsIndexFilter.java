/*
 * Which indices a query searches: the listed names, or all others when inverted; names are
 * regular expressions when hasPatterns is set.
 */
package com.e1c.fts.api.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FtsIndexFilter {
	public boolean hasPatterns;
	public boolean inverted;
	public List<String> names = new ArrayList<>();

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FtsIndexFilter)) return false;
		FtsIndexFilter other = (FtsIndexFilter) o;
		return hasPatterns == other.hasPatterns && inverted == other.inverted && Objects.equals(names, other.names);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(names);
	}
}
