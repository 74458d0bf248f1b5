/*
 * A synonym of a single word. A null word is rejected when it is built, and two synonyms are equal
 * when their words are equal.
 */
package com.e1c.fts.api.dictionaries;

import java.util.Objects;

public class SynonymWord implements Synonym {
	public final String word;

	public SynonymWord(String word) {
		this.word = Objects.requireNonNull(word);
	}

	@Override
	public boolean isPhrase() {
		return false;
	}

	@Override
	public String toString() {
		return word;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SynonymWord && word.equals(((SynonymWord) o).word);
	}

	@Override
	public int hashCode() {
		return word.hashCode();
	}
}
