/*
 * Reads database parameters from a stream, the counterpart of IFtsDbParamsWriter.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.core.FtsDbParams;

import java.io.InputStream;

public interface IFtsDbParamsReader {
	FtsDbParams readDbParams(InputStream stream);
}
