/*
 * Writes an enumeration of decompositions to an output stream.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.dictionaries.IFtsDecompositionEnumeration;

import java.io.OutputStream;

public interface IFtsDecompositionsWriter {
	void writeDecompositions(OutputStream stream, IFtsDecompositionEnumeration data);
}
