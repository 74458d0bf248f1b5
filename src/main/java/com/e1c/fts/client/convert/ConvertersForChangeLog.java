/*
 * Two shared converters between text and IDateTime, both using the format from
 * DateFormat_Iso8601.shortExt(), which is fetched anew on every call. A parse failure and any
 * exception while formatting are wrapped in ConvertException with the value and the origin and
 * target types, so callers catch one type in both directions.
 */
package com.e1c.fts.client.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.base.time.IDateTime;
import com.e1c.core.time.DateFormat_Iso8601;
import com.e1c.core.time.DateTime;

import java.text.ParseException;

public class ConvertersForChangeLog
{
	public static final IDirectConvert<String, IDateTime> DateTimeFromText =
			new IDirectConvert<String, IDateTime>() {
		@Override
		public Class<?> getTargetType() {
			return IDateTime.class;
		}
		
		@Override
		public Class<?> getOriginType() {
			return String.class;
		}

		@Override
		public IDateTime convert(String value) {
			try {
				// Only ParseException is wrapped here; other runtime exceptions thrown by parse
				// pass through unchanged.
				return DateTime.of(DateFormat_Iso8601.shortExt().parse(value));
			} catch (ParseException e) {
				throw new ConvertException(value, getOriginType(), getTargetType(), e);
			}
		}
	};
	
	public static final IDirectConvert<IDateTime, String> DateTimeToText =
			new IDirectConvert<IDateTime, String>() {
		@Override
		public Class<?> getTargetType() {
			return String.class;
		}

		@Override
		public Class<?> getOriginType() {
			return IDateTime.class;
		}

		@Override
		public String convert(IDateTime value) {
			try {
				return DateFormat_Iso8601.shortExt().format(value);
			} catch (Exception e) {
				throw new ConvertException(value, getOriginType(), getTargetType(), e);
			}
		}
	};
}
