/*
 * Writes a database state to a stream, with byte counts shaped by the given NumBytesFormat.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.model.FtsDbState;

import java.io.OutputStream;

public interface IFtsDbStateWriter {
	void writeDbState(OutputStream stream, FtsDbState state, NumBytesFormat format);
}
