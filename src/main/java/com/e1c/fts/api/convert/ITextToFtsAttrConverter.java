/*
 * Turns the text value of a document attribute into a value of the attribute's type.
 */
package com.e1c.fts.api.convert;

import com.e1c.fts.api.exception.FtsAttrConvertException;
import com.e1c.fts.api.model.FtsAttr;

public interface ITextToFtsAttrConverter {
	FtsAttr convertAttrValue(FtsAttr attr) throws FtsAttrConvertException;
}
