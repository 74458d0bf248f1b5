package com.e1c.fts.api.exception;

import com.e1c.fts.api.model.FtsAttr;

/**
 * The value of a document attribute could not be converted to or from text.
 */
public class FtsAttrConvertException extends FtsException {

	public FtsAttrConvertException(FtsAttr attr, Throwable cause) {
		super("Can not convert the value of the attribute '" + (attr == null ? null : attr.id) + "'.", cause);
	}

	public FtsAttrConvertException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
