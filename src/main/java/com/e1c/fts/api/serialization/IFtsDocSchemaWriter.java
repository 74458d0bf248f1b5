/*
 * Writes a document schema to an output stream.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.model.IFtsDocSchema;

import java.io.OutputStream;

public interface IFtsDocSchemaWriter {
	void writeSchema(OutputStream stream, IFtsDocSchema schema);
}
