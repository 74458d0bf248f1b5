/*
 * Reads a search query from an input stream.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.model.FtsSearchQuery;

import java.io.InputStream;

public interface IFtsSearchQueryReader {
	FtsSearchQuery readSearchQuery(InputStream stream);
}
