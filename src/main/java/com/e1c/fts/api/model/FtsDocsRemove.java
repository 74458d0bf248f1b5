/*
 * A request to remove documents: whole indices by name and documents matching a query in an index.
 */
package com.e1c.fts.api.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Both lists start empty and are final, so callers fill them in place. Equality compares them in
 * order, so the same names added in another order make an unequal request.
 */
public class FtsDocsRemove {
	public final List<String> indexNames = new ArrayList<>();
	public final List<Query> queries = new ArrayList<>();

	/**
	 * One query-based removal: the query text and the index it applies to. Either may be null,
	 * since equality and hashing go through Objects.
	 */
	public static class Query {
		public final String query;
		public final String index;

		public Query(String query, String index) {
			this.query = query;
			this.index = index;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Query)) return false;
			Query other = (Query) o;
			return Objects.equals(query, other.query) && Objects.equals(index, other.index);
		}

		@Override
		public int hashCode() {
			return Objects.hash(query, index);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FtsDocsRemove)) return false;
		FtsDocsRemove other = (FtsDocsRemove) o;
		return indexNames.equals(other.indexNames) && queries.equals(other.queries);
	}

	@Override
	public int hashCode() {
		return Objects.hash(indexNames, queries);
	}
}
