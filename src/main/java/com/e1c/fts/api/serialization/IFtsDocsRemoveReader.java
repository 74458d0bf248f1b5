/*
 * Reads a documents-removal request from an input stream.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.model.FtsDocsRemove;

import java.io.InputStream;

public interface IFtsDocsRemoveReader {
	FtsDocsRemove readRemove(InputStream stream);
}
