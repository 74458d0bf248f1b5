/*
 * Writes text highlight requests, and found tokens as an array of string arrays, to a stream.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.search.TextHighlightRequest;

import java.io.OutputStream;

public interface IFtsTextHighlightWriter {

	void writeTextHighlightRequest(OutputStream stream, TextHighlightRequest request);

	void writeFoundTokens(OutputStream stream, String[][] tokens);
}
