/*
 * Writes a documents-removal request to an output stream.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.model.FtsDocsRemove;

import java.io.OutputStream;

public interface IFtsDocsRemoveWriter {
	void writeRemove(OutputStream stream, FtsDocsRemove remove);
}
