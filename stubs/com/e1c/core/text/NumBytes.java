// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core.text;

import java.util.Locale;

/**
 * Byte counts as text with grouped digits, such as "1 048 576".
 */
public final class NumBytes {

	private NumBytes() {
	}

	public static String format(long bytes, String separator, Locale locale) {
		String digits = Long.toString(Math.abs(bytes));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && (digits.length() - i) % 3 == 0) {
				sb.append(separator);
			}
			sb.append(digits.charAt(i));
		}
		return bytes < 0 ? "-" + sb : sb.toString();
	}

	/**
	 * Reads plain or grouped digits; spaces, underscores and commas between them are ignored.
	 */
	public static long parse(String text) {
		return Long.parseLong(text.replaceAll("[\\s_,\\u00a0]", ""));
	}
}
