/*
 * Writes high-frequency terms to an output stream.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.model.FtsHighFreqTerms;

import java.io.OutputStream;

public interface IFtsHighFreqTermsWriter {
	void writeHighFreqTerms(OutputStream stream, FtsHighFreqTerms terms);
}
