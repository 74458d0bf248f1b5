/*
 * One synonym of a group: a single word or a phrase of several words.
 */
package com.e1c.fts.api.dictionaries;

public interface Synonym {
	boolean isPhrase();
}
