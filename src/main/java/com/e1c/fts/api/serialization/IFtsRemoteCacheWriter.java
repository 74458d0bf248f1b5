/*
 * Writes the key-value cache messages to a stream: single keys, key sets, key-value entries and
 * lists, and compare-and-exchange requests. The multi-entry compare-and-exchange takes its
 * expected and new entries as two separate lists, while the single form takes key, expected value
 * and new value as plain strings.
 */
package com.e1c.fts.api.serialization;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public interface IFtsRemoteCacheWriter {

	void writeKeyValueList(OutputStream stream, Iterable<Map.Entry<String, String>> list);

	void writeKeyValueEntry(OutputStream stream, Map.Entry<String, String> kv);

	void writeKeySet(OutputStream stream, Iterable<String> keys);

	void writeKey(OutputStream stream, String key);

	void writeCompareAndExchangeValues(OutputStream stream, List<Map.Entry<String, String>> expectedValues,
			List<Map.Entry<String, String>> newValues);

	void writeCompareAndExchangeValue(OutputStream stream, String key, String expectedValue, String newValue);
}
