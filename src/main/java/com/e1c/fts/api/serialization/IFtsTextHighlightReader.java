/*
 * Reads text highlight requests, and found tokens as an array of string arrays, from a stream.
 */
package com.e1c.fts.api.serialization;

import com.e1c.fts.api.search.TextHighlightRequest;

import java.io.InputStream;

public interface IFtsTextHighlightReader {

	String[][] readFoundTokens(InputStream stream);

	TextHighlightRequest readTextHighlightRequest(InputStream stream);
}
