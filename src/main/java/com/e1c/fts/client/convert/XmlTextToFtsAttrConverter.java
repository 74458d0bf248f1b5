/*
 * Parses an attribute whose value is still text into the Java type given by attr.type.javaType and
 * returns the attribute with the parsed value. Values that are not text are returned as they are.
 */
package com.e1c.fts.client.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.convert.INeedTextConvert;
import com.e1c.fts.api.convert.ITextToFtsAttrConverter;
import com.e1c.fts.api.exception.FtsAttrConvertException;
import com.e1c.fts.api.model.FtsAttr;

import java.util.Objects;

public final class XmlTextToFtsAttrConverter
	implements ITextToFtsAttrConverter {
	
	private INeedTextConvert converters;
	
	public XmlTextToFtsAttrConverter(INeedTextConvert converters) {
		this.converters = Objects.requireNonNull(converters);
	}
	
	@Override public FtsAttr convertAttrValue(FtsAttr attr)
			throws FtsAttrConvertException {
		if (attr == null) {
			return null;
		}
		// A null value also fails instanceof, so it is returned untouched rather than converted to
		// null.
		if (!(attr.value instanceof CharSequence))
		{
			return attr;
		}
		
		try
		{
			// The converter is looked up before the emptiness check, so a type with no converter
			// fails even when the text is empty.
			IDirectConvert<String, ?> converter =
					  converters.fromText(attr.type.javaType);
			String valueText = attr.value.toString();
			
			// Empty text becomes a null value instead of being parsed; "" for a date attribute
			// gives null, not a parse error.
			if (valueText == null || valueText.isEmpty()) {
				return attr.changeValue(null);
			}
			return attr.changeValue(converter.convert(valueText));
		} catch (Exception ex) {
			throw new FtsAttrConvertException(attr, ex);
		}
	}
}
