/*
 * Writes an FtsErrorInfo to an output stream.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.model.FtsErrorInfo;

import java.io.OutputStream;

public interface IFtsErrorInfoWriter {
	void writeErrorInfo(OutputStream stream, FtsErrorInfo info);
}
