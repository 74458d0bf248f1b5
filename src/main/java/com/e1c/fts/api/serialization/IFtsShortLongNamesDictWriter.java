/*
 * Writes short-long names data to a stream, either the whole dictionary or only its header, each
 * through its own method.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.changes.FtsShortLongNamesDict;
import com.e1c.fts.api.changes.FtsShortLongNamesHeader;

import java.io.OutputStream;

public interface IFtsShortLongNamesDictWriter {

	void writeShortLongNamesDict(OutputStream stream, FtsShortLongNamesDict dictionary);

	void writeShortLongNamesHeader(OutputStream stream, FtsShortLongNamesHeader header);
}
