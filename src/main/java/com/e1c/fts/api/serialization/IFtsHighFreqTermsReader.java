/*
 * Reads high-frequency terms from an input stream.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.model.FtsHighFreqTerms;

import java.io.InputStream;

public interface IFtsHighFreqTermsReader {
	FtsHighFreqTerms readHighFreqTerms(InputStream stream);
}
