// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core.text;

import com.e1c.base.text.CharPredicate;
import com.e1c.core.collection.LineList;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.function.Function;

/**
 * String helpers.
 */
public final class Str {

	private Str() {
	}

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence text) {
		return !isEmpty(text);
	}

	public static boolean hasSpaces(CharSequence text) {
		for (int i = 0; i < text.length(); i++) {
			if (Character.isWhitespace(text.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The first character, or 0 for empty text.
	 */
	public static char firstChar(CharSequence text) {
		return text.length() == 0 ? 0 : text.charAt(0);
	}

	/**
	 * The last character, or 0 for empty text.
	 */
	public static char lastChar(CharSequence text) {
		return text.length() == 0 ? 0 : text.charAt(text.length() - 1);
	}

	public static String concat(String... parts) {
		return String.join("", parts);
	}

	/**
	 * Splits at each separator character and drops the empty pieces.
	 */
	public static LineList<String> split(String text, CharPredicate separator) {
		LineList<String> result = new LineList<>();
		int start = 0;
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || separator.test(text.charAt(i))) {
				if (i > start) {
					result.add(text.substring(start, i));
				}
				start = i + 1;
			}
		}
		return result;
	}

	/**
	 * Like split at one character, but each piece is cut only when it is asked for.
	 */
	public static Enumeration<String> lazySplit(String text, char separator) {
		return new Enumeration<String>() {
			int pos = skip(0);

			int skip(int from) {
				while (from < text.length() && text.charAt(from) == separator) {
					from++;
				}
				return from;
			}

			@Override
			public boolean hasMoreElements() {
				return pos < text.length();
			}

			@Override
			public String nextElement() {
				int end = text.indexOf(separator, pos);
				if (end < 0) {
					end = text.length();
				}
				String piece = text.substring(pos, end);
				pos = skip(end);
				return piece;
			}
		};
	}

	/**
	 * Lines of the text from the start index on; CRLF, LF and CR all end a line.
	 */
	public static Enumeration<String> splitToLines(String text, int start) {
		String[] lines = text.substring(start).split("\r\n|\n|\r", -1);
		return Collections.enumeration(java.util.Arrays.asList(lines));
	}

	public static StringBuilder join(StringBuilder sb, String delimiter, Iterator<?> items) {
		boolean first = true;
		while (items.hasNext()) {
			if (!first) {
				sb.append(delimiter);
			}
			sb.append(items.next());
			first = false;
		}
		return sb;
	}

	public static <T> StringBuilder join(StringBuilder sb, String delimiter, Enumeration<T> items,
			Function<? super T, ?> toText) {
		boolean first = true;
		while (items.hasMoreElements()) {
			if (!first) {
				sb.append(delimiter);
			}
			sb.append(toText.apply(items.nextElement()));
			first = false;
		}
		return sb;
	}

	public static <T> CharSequence join(String delimiter, Iterable<T> items, Function<? super T, ?> toText) {
		return join(new StringBuilder(), delimiter, Collections.enumeration(toList(items)), toText);
	}

	private static <T> java.util.List<T> toList(Iterable<T> items) {
		java.util.List<T> list = new java.util.ArrayList<>();
		items.forEach(list::add);
		return list;
	}
}
