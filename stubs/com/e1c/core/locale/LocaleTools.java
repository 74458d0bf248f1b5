// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core.locale;

import java.util.Locale;

public final class LocaleTools {

	private LocaleTools() {
	}

	/**
	 * Reads a code in Locale.toString form, such as "ru_RU"; an empty code gives Locale.ROOT.
	 */
	public static Locale findLocale(String code) {
		if (code == null || code.isEmpty()) {
			return Locale.ROOT;
		}
		String[] parts = code.split("[_-]", 3);
		return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
	}
}
