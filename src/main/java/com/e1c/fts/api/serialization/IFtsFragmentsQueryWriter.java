/*
 * Writes a fragments query to an output stream.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.model.FtsFragmentsQuery;

import java.io.OutputStream;

public interface IFtsFragmentsQueryWriter {
	void writeFragmentsQuery(OutputStream stream, FtsFragmentsQuery query);
}
