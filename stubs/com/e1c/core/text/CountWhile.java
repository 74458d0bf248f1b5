// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core.text;

public final class CountWhile {

	private CountWhile() {
	}

	/**
	 * The number of whitespace characters at the start of the text.
	 */
	public static int isSpace(CharSequence text) {
		int n = 0;
		while (n < text.length() && Character.isWhitespace(text.charAt(n))) {
			n++;
		}
		return n;
	}
}
