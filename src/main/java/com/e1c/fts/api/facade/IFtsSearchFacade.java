/*
 * Searching one database.
 */
package com.e1c.fts.api.facade;

import com.e1c.fts.api.model.FtsFragmentsQuery;
import com.e1c.fts.api.model.FtsResults;
import com.e1c.fts.api.model.FtsSearchQuery;
import com.e1c.fts.api.search.TextHighlightRequest;

public interface IFtsSearchFacade {

	FtsResults search(FtsSearchQuery query);

	FtsResults findFragments(FtsFragmentsQuery query);

	/**
	 * For each text piece of the request, the query tokens found in it.
	 */
	String[][] highlightPieces(TextHighlightRequest request);

	String getDbName();
}
