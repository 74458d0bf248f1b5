package com.e1c.fts.api.serialization;

/**
 * Shared settings of the XML messages.
 */
public interface IFtsXmlRoot {
	String Encoding = "UTF-8";
}
