/*
 * Reads short-long names data from a stream, either the whole dictionary or only its header.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.changes.FtsShortLongNamesDict;
import com.e1c.fts.api.changes.FtsShortLongNamesHeader;

import java.io.InputStream;

public interface IFtsShortLongNamesDictReader {

	FtsShortLongNamesDict readShortLongNamesDict(InputStream stream);

	FtsShortLongNamesHeader readShortLongNamesHeader(InputStream stream);
}
