/*
 * A key/value cache kept by the server for one database.
 */
package com.e1c.fts.api.facade;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IFtsDbRemoteCacheFacade {

	/**
	 * Null when the key has no value.
	 */
	String getValue(String key);

	/**
	 * Returns the value the key held before, or null.
	 */
	String setValue(String key, String value);

	/**
	 * Sets the new value only if the key holds the expected one; true when it was set.
	 */
	boolean compareAndExchangeValue(String key, String expectedValue, String newValue);

	Map<String, String> getValues(Iterable<String> keys);

	Map<String, String> getValues(String... keys);

	Map<String, String> getAllValues();

	Set<String> getAllKeys();

	void setValues(Iterable<Map.Entry<String, String>> values);

	boolean compareAndExchangeValues(List<Map.Entry<String, String>> expectedValues,
			List<Map.Entry<String, String>> newValues);

	/**
	 * Returns how many keys were removed.
	 */
	int removeValues(Iterable<String> keys);

	String getDbName();
}
