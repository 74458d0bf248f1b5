// Small replacement for outside code (com.e1c.xml), written from its callers in this project.
package com.e1c.xml;

import java.util.Enumeration;

/**
 * Writes an XML document tag by tag. Attributes go right after startTag, before any content.
 */
public interface IXmlWriter {

	void startTag(String name);

	void endTag(String name);

	/**
	 * The value is written with String.valueOf.
	 */
	void writeAttr(String name, Object value);

	/**
	 * Escaped text; null writes nothing.
	 */
	void writeText(String text);

	/**
	 * Text that must come back exactly, line breaks included.
	 */
	void writeTextStrictly(String text);

	void writeContent(Object value);

	/**
	 * A tag holding only the value's text; a null value gives an empty tag.
	 */
	void writeSimpleTag(String name, Object value);

	void writeCdataTag(String name, String text);

	void writeCdata(String text);

	/**
	 * A line break followed by the indentation of the given depth.
	 */
	void writeNewLine(int depth);

	/**
	 * The number of open tags.
	 */
	int depth();

	/**
	 * A container tag with one item tag per element.
	 */
	void writeArray(String tagName, String itemTagName, Enumeration<?> items);

	void endDocument();
}
