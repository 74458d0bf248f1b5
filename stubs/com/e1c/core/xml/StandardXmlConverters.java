// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core.xml;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.convert.INeedTextConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.base.time.IDateTime;
import com.e1c.core.time.DateFormat_Iso8601;
import com.e1c.core.time.DateTime;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Converters between XML text and values of String, Integer, Long, Double, Boolean and IDateTime
 * (ISO 8601 with milliseconds). A type is served by the first registered type it is assignable to.
 */
public class StandardXmlConverters implements INeedTextConvert {

	private final Map<Class<?>, Function<String, Object>> parsers = new LinkedHashMap<>();
	private final Map<Class<?>, Function<Object, String>> printers = new LinkedHashMap<>();

	public StandardXmlConverters() {
		register(String.class, s -> s, Object::toString);
		register(Integer.class, Integer::valueOf, Object::toString);
		register(Long.class, Long::valueOf, Object::toString);
		register(Double.class, Double::valueOf, Object::toString);
		register(Boolean.class, Boolean::valueOf, Object::toString);
		register(IDateTime.class, StandardXmlConverters::parseDateTime,
				v -> DateFormat_Iso8601.longStd().format((IDateTime) v));
	}

	private void register(Class<?> type, Function<String, Object> parser, Function<Object, String> printer) {
		parsers.put(type, parser);
		printers.put(type, printer);
	}

	private static Object parseDateTime(String text) {
		try {
			return DateTime.of(DateFormat_Iso8601.longStd().parse(text));
		} catch (ParseException e) {
			throw new ConvertException(text, String.class, IDateTime.class, e);
		}
	}

	private <F> F find(Map<Class<?>, F> map, Class<?> type) {
		for (Map.Entry<Class<?>, F> e : map.entrySet()) {
			if (e.getKey().isAssignableFrom(type)) {
				return e.getValue();
			}
		}
		throw new ConvertException("No text converter for " + type + ".");
	}

	@Override
	public IDirectConvert<Object, String> toText(Class<?> type) {
		Function<Object, String> printer = find(printers, type);
		return converter(type, String.class, printer);
	}

	@Override
	public IDirectConvert<String, ?> fromText(Class<?> type) {
		Function<String, Object> parser = find(parsers, type);
		return converter(String.class, type, parser);
	}

	private static <F, T> IDirectConvert<F, T> converter(Class<?> origin, Class<?> target, Function<F, T> fn) {
		return new IDirectConvert<F, T>() {
			@Override
			public Class<?> getTargetType() {
				return target;
			}

			@Override
			public Class<?> getOriginType() {
				return origin;
			}

			@Override
			public T convert(F value) {
				try {
					return fn.apply(value);
				} catch (ConvertException e) {
					throw e;
				} catch (RuntimeException e) {
					throw new ConvertException(value, origin, target, e);
				}
			}
		};
	}
}
