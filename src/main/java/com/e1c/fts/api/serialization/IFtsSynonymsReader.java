/*
 * Reads a synonym enumeration from an input stream.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.dictionaries.IFtsSynonymEnumeration;

import java.io.InputStream;

public interface IFtsSynonymsReader {
	IFtsSynonymEnumeration readSynonyms(InputStream stream);
}
