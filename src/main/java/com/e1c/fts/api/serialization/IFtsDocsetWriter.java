/*
 * Writes a docset to an output stream.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.model.FtsDocset;

import java.io.OutputStream;

public interface IFtsDocsetWriter {
	void writeDocset(OutputStream stream, FtsDocset docset);
}
