/*
 * How the text of a database is split into terms.
 */
package com.e1c.fts.api.core;

public enum FtsTokenizer {
	Standard,
	Whitespace;

	/**
	 * Matches the constant name in any letter case; null for an unknown name.
	 */
	public static FtsTokenizer fromName(String name) {
		for (FtsTokenizer tokenizer : values()) {
			if (tokenizer.name().equalsIgnoreCase(name)) {
				return tokenizer;
			}
		}
		return null;
	}
}
