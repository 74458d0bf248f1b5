/*
 * Reads a database state object from an input stream.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.model.FtsDbState;

import java.io.InputStream;

public interface IFtsDbStateReader {
	FtsDbState readDbState(InputStream stream);
}
