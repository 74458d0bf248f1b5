package com.e1c.fts.api.exception;

/**
 * A tag that an XML message must hold is missing.
 */
public class FtsXmlTagNotFoundException extends FtsDeserializeException {

	public FtsXmlTagNotFoundException(String tag) {
		super("The tag '" + tag + "' is not found.");
	}

	public FtsXmlTagNotFoundException(String tag, String parentPath) {
		super("The tag '" + tag + "' is not found in '" + parentPath + "'.");
	}

	public FtsXmlTagNotFoundException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
