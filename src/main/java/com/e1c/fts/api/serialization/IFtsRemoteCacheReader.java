package com.e1c.fts.api.serialization;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IFtsRemoteCacheReader {

	Map<String, String> readKeyValueMap(InputStream stream);

	Map.Entry<String, String> readKeyValueEntry(InputStream stream);

	Set<String> readKeySet(InputStream stream);

	String readKey(InputStream stream);

	List<Map.Entry<String, String>> readKeyValueList(InputStream stream);

	void readCompareAndExchangeValues(InputStream stream, List<Map.Entry<String, String>> expectedValues,
			List<Map.Entry<String, String>> newValues);

	/**
	 * Null when the request holds nothing.
	 */
	CompareAndExchange readCompareAndExchangeValue(InputStream stream);

	/**
	 * Set the value of the key to the new value if it now holds the expected one; a null value
	 * means no value.
	 */
	class CompareAndExchange {
		public String key;
		public String expectedValue;
		public String newValue;
	}
}
