/*
 * Writes search results to an output stream.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.model.FtsResults;

import java.io.OutputStream;

public interface IFtsResultWriter {
	void writeResults(OutputStream stream, FtsResults results);
}
