/*
 * Builds a docset from the contents of an input stream.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.model.FtsDocset;

import java.io.InputStream;

public interface IFtsDocsetReader {
	FtsDocset createDocset(InputStream stream);
}
