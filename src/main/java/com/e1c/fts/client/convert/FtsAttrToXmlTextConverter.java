/*
 * Turns an attribute's value into text. It asks the injected converter set for the converter
 * matching the value's runtime class, not the attribute's declared type. A null attribute or a
 * null value yields null. Any lookup or conversion failure is wrapped in FtsAttrConvertException
 * together with the attribute.
 */
package com.e1c.fts.client.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.convert.INeedTextConvert;
import com.e1c.fts.api.convert.IFtsAttrToTextConverter;
import com.e1c.fts.api.exception.FtsAttrConvertException;
import com.e1c.fts.api.model.FtsAttr;

import java.util.Objects;

public final class FtsAttrToXmlTextConverter
	implements IFtsAttrToTextConverter {
	
	private INeedTextConvert converters;
	
	public FtsAttrToXmlTextConverter(INeedTextConvert converters) {
		this.converters = Objects.requireNonNull(converters);
	}
	
	@Override public String convertAttrValue(FtsAttr attr)
			throws FtsAttrConvertException {
		if (attr == null) {
			return null;
		}
		if (attr.value == null) {
			return null;
		}
		
		try {
			IDirectConvert<Object, String> converter =
					 converters.toText(  attr.value.getClass());
			return   converter.convert( attr.value);
		} catch (Exception ex) {
			throw new FtsAttrConvertException(attr, ex);
		}
	}

}
