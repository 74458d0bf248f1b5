/*
 * Turns the value of a document attribute into text.
 */
package com.e1c.fts.api.convert;

import com.e1c.fts.api.exception.FtsAttrConvertException;
import com.e1c.fts.api.model.FtsAttr;

public interface IFtsAttrToTextConverter {
	String convertAttrValue(FtsAttr attr) throws FtsAttrConvertException;
}
