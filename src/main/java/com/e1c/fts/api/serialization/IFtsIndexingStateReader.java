/*
 * Reads an array of committed indexing points from an input stream.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.changes.FtsCommittedPoint;

import java.io.InputStream;

public interface IFtsIndexingStateReader {
	FtsCommittedPoint[] readCommittedPoints(InputStream stream);
}
