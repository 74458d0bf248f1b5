// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core.time;

import com.e1c.base.time.IDateTime;

import java.text.ParseException;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * ISO 8601 date-time text in UTC, with whole seconds (shortExt) or with milliseconds (longStd).
 */
public final class DateFormat_Iso8601 {

	private final DateTimeFormatter formatter;

	private DateFormat_Iso8601(String pattern) {
		this.formatter = DateTimeFormatter.ofPattern(pattern);
	}

	/**
	 * For example 2026-12-24T10:15:30Z.
	 */
	public static DateFormat_Iso8601 shortExt() {
		return new DateFormat_Iso8601("uuuu-MM-dd'T'HH:mm:ssXXX");
	}

	/**
	 * For example 2026-12-24T10:15:30.250Z.
	 */
	public static DateFormat_Iso8601 longStd() {
		return new DateFormat_Iso8601("uuuu-MM-dd'T'HH:mm:ss.SSSXXX");
	}

	public Instant parse(String text) throws ParseException {
		try {
			return OffsetDateTime.parse(text, formatter).toInstant();
		} catch (DateTimeParseException e) {
			throw new ParseException(e.getMessage(), e.getErrorIndex());
		}
	}

	public String format(IDateTime value) {
		return formatter.format(Instant.ofEpochMilli(value.toEpochMilli()).atOffset(ZoneOffset.UTC));
	}
}
