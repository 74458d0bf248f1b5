/*
 * A synonym made of several words kept in an unmodifiable list. Two phrases are equal when their
 * word lists match in order, and toString joins the words with spaces.
 */
package com.e1c.fts.api.dictionaries;

import java.util.List;

public class SynonymPhrase implements Synonym {
	public final List<String> words;

	private SynonymPhrase(List<String> words) {
		this.words = words;
	}

	/**
	 * List.of throws NullPointerException for a null word; with no words it gives an empty phrase.
	 */
	public static SynonymPhrase of(String... words) {
		return new SynonymPhrase(List.of(words));
	}

	@Override
	public boolean isPhrase() {
		return true;
	}

	/**
	 * The words joined by single spaces.
	 */
	@Override
	public String toString() {
		return String.join(" ", words);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SynonymPhrase && words.equals(((SynonymPhrase) o).words);
	}

	@Override
	public int hashCode() {
		return words.hashCode();
	}
}
