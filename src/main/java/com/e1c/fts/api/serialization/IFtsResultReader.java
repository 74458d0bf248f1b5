/*
 * Reads search results from an input stream.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.model.FtsResults;

import java.io.InputStream;

public interface IFtsResultReader {
	FtsResults readResults(InputStream stream);
}
