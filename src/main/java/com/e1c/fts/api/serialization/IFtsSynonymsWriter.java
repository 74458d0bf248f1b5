/*
 * Writes a synonym enumeration to an output stream.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.dictionaries.IFtsSynonymEnumeration;

import java.io.OutputStream;

public interface IFtsSynonymsWriter {
	void writeSynonyms(OutputStream stream, IFtsSynonymEnumeration dict);
}
