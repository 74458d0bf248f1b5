/*
 * Writes database parameters to a stream, the counterpart of IFtsDbParamsReader.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.core.FtsDbParams;

import java.io.OutputStream;

public interface IFtsDbParamsWriter {
	void writeDbParams(OutputStream stream, FtsDbParams params);
}
