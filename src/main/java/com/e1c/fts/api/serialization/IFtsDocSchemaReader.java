/*
 * Reads a document schema from a stream, using the schema version the caller passes.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.model.IFtsDocSchema;

import java.io.InputStream;

public interface IFtsDocSchemaReader {
	IFtsDocSchema readSchema(InputStream stream, int schemaVersion);
}
