/*
 * Writes an array of committed indexing points to an output stream.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.changes.FtsCommittedPoint;

import java.io.OutputStream;

public interface IFtsIndexingStateWriter {
	void writeCommittedPoints(OutputStream stream, FtsCommittedPoint[] points);
}
