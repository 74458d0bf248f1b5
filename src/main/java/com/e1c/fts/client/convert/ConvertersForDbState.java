/*
 * Text/IDateTime converters for the database state objects sent by the server. They are built like
 * those in ConvertersForChangeLog but use DateFormat_Iso8601.longStd(). Parse errors and any
 * formatting exception become ConvertException carrying the value and both types.
 */
package com.e1c.fts.client.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.base.time.IDateTime;
import com.e1c.core.time.DateFormat_Iso8601;
import com.e1c.core.time.DateTime;

import java.text.ParseException;

/**
 * Конвертеры объектов состояния базы на сервере.
 */
public final class ConvertersForDbState {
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
				// Only ParseException is wrapped; other runtime exceptions from parsing reach the
				// caller as they are.
				return DateTime.of(DateFormat_Iso8601.longStd().parse(value));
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
				return DateFormat_Iso8601.longStd().format(value);
			} catch (Exception e) {
				throw new ConvertException(value, getOriginType(), getTargetType(), e);
			}
		}
	};
}
