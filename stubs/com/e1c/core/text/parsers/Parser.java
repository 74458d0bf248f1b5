// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core.text.parsers;

/**
 * Parsers that give a default value instead of failing.
 */
public final class Parser {

	private Parser() {
	}

	public static final class BooleanParser {

		private BooleanParser() {
		}

		/**
		 * true/1/yes and false/0/no in any letter case; anything else gives the default.
		 */
		public static boolean tryParse(String text, boolean defaultValue) {
			if (text == null) {
				return defaultValue;
			}
			switch (text.trim().toLowerCase()) {
				case "true":
				case "1":
				case "yes":
					return true;
				case "false":
				case "0":
				case "no":
					return false;
				default:
					return defaultValue;
			}
		}
	}

	public static final class IntParser {

		private IntParser() {
		}

		public static int tryParse(String text, int defaultValue) {
			try {
				return Integer.parseInt(text.trim());
			} catch (RuntimeException e) {
				return defaultValue;
			}
		}
	}

	public static final class FloatParser {

		private FloatParser() {
		}

		public static float tryParse(String text, float defaultValue) {
			try {
				return Float.parseFloat(text.trim());
			} catch (RuntimeException e) {
				return defaultValue;
			}
		}
	}
}
