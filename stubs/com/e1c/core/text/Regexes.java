// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core.text;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public final class Regexes {

	private static final Map<String, Pattern> cache = new ConcurrentHashMap<>();

	private Regexes() {
	}

	/**
	 * Compiles each expression once.
	 */
	public static Pattern getPattern(String regex) {
		return cache.computeIfAbsent(regex, Pattern::compile);
	}
}
