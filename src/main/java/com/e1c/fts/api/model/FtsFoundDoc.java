/*
 * A found document: its index, score and number, title and path, stored attributes and
 * fragments.
 */
package com.e1c.fts.api.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FtsFoundDoc {
	public String indexName;
	public float score;
	/**
	 * Together with docNum it forms the same pair as DocNum, which a fragments query uses to name
	 * documents already found.
	 */
	public int iReader;
	public int docNum;
	public String title;
	public boolean generatedTitle;
	public String path;
	/**
	 * Both start empty rather than null, so a result without stored attributes or fragments still
	 * gives empty collections.
	 */
	public List<FtsAttr> attrs = new ArrayList<>();
	public FtsFoundFragments fragments = new FtsFoundFragments(new ArrayList<>());

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FtsFoundDoc)) return false;
		FtsFoundDoc other = (FtsFoundDoc) o;
		// Score is compared with ==, so a NaN score never matches, and 0.0 equals -0.0.
		return Objects.equals(indexName, other.indexName) && score == other.score && iReader == other.iReader
				&& docNum == other.docNum && Objects.equals(title, other.title)
				&& generatedTitle == other.generatedTitle && Objects.equals(path, other.path)
				&& Objects.equals(attrs, other.attrs) && Objects.equals(fragments, other.fragments);
	}

	@Override
	public int hashCode() {
		return Objects.hash(indexName, docNum);
	}
}
