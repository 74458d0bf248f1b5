/*
 * How synonyms take part in a search: not at all, added to the searched term, or in its place.
 * The text form is the lower-case name.
 */
package com.e1c.fts.api.dictionaries;

import java.util.Locale;

public enum FtsSynonymCompositionMode {
	None,
	Append,
	Replace;

	@Override
	public String toString() {
		return name().toLowerCase(Locale.ROOT);
	}

	/**
	 * Matches the name in any letter case; null for an unknown name.
	 */
	public static FtsSynonymCompositionMode fromName(String name) {
		for (FtsSynonymCompositionMode mode : values()) {
			if (mode.name().equalsIgnoreCase(name)) {
				return mode;
			}
		}
		return null;
	}
}
