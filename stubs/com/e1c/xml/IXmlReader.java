// Small replacement for outside code (com.e1c.xml), written from its callers in this project.
package com.e1c.xml;

import java.util.Enumeration;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * A cursor over a read XML document. It stands on one tag at a time; stepDown moves it to the
 * first child tag, readSiblings walks the current tag and the tags after it on its level and puts
 * the cursor on each of them in turn. Depth 1 is the root tag. Event types: 1 is the end of the document, 2 a start tag.
 */
public interface IXmlReader {

	/**
	 * Searches forward from the cursor for a tag with this name at this depth and stands on it.
	 */
	boolean findTag(String name, int depth);

	/**
	 * Moves to the first child tag; false when there is none, the cursor then standing at the end
	 * of the current tag.
	 */
	boolean stepDown();

	/**
	 * The current tag and the tags after it on its level, none at the end of a tag without
	 * children. Each element returned is this reader, standing on that tag. When the tags run out,
	 * the cursor stands after the end of their parent.
	 */
	Enumeration<IXmlReader> readSiblings();

	void readSiblings(Consumer<IXmlReader> action);

	/**
	 * Null when the cursor stands on no tag.
	 */
	String getTagName();

	int getDepth();

	boolean isStartTag();

	boolean isStartTag(String name);

	/**
	 * True at the end of a tag with this name: after stepDown found no child, or once its children
	 * are read.
	 */
	boolean isEndTag(String name);

	void checkStartTag();

	void checkStartTag(String name);

	int getEventType();

	/**
	 * Moves to the next start tag in document order, or to the end of the document.
	 */
	int nextSignificantToken();

	/**
	 * Puts the cursor after the end of the enclosing tag at the given depth.
	 */
	void stepToEndTag(int depth);

	void skipTag();

	/**
	 * The text of the current tag without leading and trailing whitespace.
	 */
	CharSequence readCleanText();

	/**
	 * The text of the current tag as it stands.
	 */
	CharSequence readRawText();

	XmlTextBlock readTextBlockWithComments();

	IXmlTag readTag();

	int readIntValue();

	long readLongValue();

	/**
	 * The attribute value; a missing attribute throws newAttrRequiredException.
	 */
	String getAttr(String name);

	String tryGetAttr(String name);

	String tryGetAttr(String name, String defaultValue);

	int getIntAttr(String name);

	long getLongAttr(String name);

	/**
	 * Null when the attribute is missing.
	 */
	Boolean getBooleanAttr(String name);

	boolean getBooleanAttr(String name, boolean defaultValue);

	/**
	 * true/1/yes and false/0/no; any other text gives the default.
	 */
	boolean tryParseBoolean(String text, boolean defaultValue);

	void readAttrs(BiConsumer<String, String> action);

	RuntimeException newAttrRequiredException(String name);
}
