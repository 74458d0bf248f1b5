/*
 * Reads a fragments query from an input stream.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.model.FtsFragmentsQuery;

import java.io.InputStream;

public interface IFtsFragmentsQueryReader {
	FtsFragmentsQuery readFragmentsQuery(InputStream stream);
}
