/*
 * Writes a search query to an output stream.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.model.FtsSearchQuery;

import java.io.OutputStream;

public interface IFtsSearchQueryWriter {
	void writeSearchQuery(OutputStream stream, FtsSearchQuery query);
}
