/*
 * The answer to a search: the queries as the server understood them, the found terms, timings,
 * paging and status flags, and the found documents, which may still be read from the response.
 */
package com.e1c.fts.api.model;

import com.e1c.base.collection.CloseableEnumeration;

import java.util.ArrayList;
import java.util.List;

public class FtsResults {
	public String session;
	public String userQuery;
	public String scopeQuery;
	public String repairedQuery;
	public List<String> simpleTerms = new ArrayList<>();
	public List<String> patternTerms = new ArrayList<>();
	public long searchTimeMillis;
	public long waitTimeMillis;
	public int skip;
	public int take;
	public long total;
	public boolean streamed;
	public boolean overflow;
	public boolean timeExceeded;
	public CloseableEnumeration<FtsFoundDoc> docs;
}
