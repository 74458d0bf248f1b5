/*
 * Reads an enumeration of decompositions from an input stream.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.dictionaries.IFtsDecompositionEnumeration;

import java.io.InputStream;

public interface IFtsDecompositionsReader {
	IFtsDecompositionEnumeration readDecompositions(InputStream stream);
}
