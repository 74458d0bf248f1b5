/*
 * A request for the fragments of documents already found: the shared query parts plus the
 * numbers of those documents.
 */
package com.e1c.fts.api.model;

import com.e1c.base.collection.IReadList;
import com.e1c.fts.api.search.DocNum;

import java.util.Objects;

public class FtsFragmentsQuery extends FtsBaseSearchQuery {
	public IReadList<DocNum> docNums;

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && Objects.equals(docNums, ((FtsFragmentsQuery) o).docNums);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
