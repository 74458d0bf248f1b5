/*
 * Reads error details into an FtsErrorInfo from an input stream.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.model.FtsErrorInfo;

import java.io.InputStream;

public interface IFtsErrorInfoReader {
	FtsErrorInfo readErrorInfo(InputStream stream);
}
