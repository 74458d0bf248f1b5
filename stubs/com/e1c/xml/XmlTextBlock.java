// Small replacement for outside code (com.e1c.xml), written from its callers in this project.
package com.e1c.xml;

import java.util.Iterator;
import java.util.function.Function;

/**
 * The text of a tag read as one block.
 */
public class XmlTextBlock {

	private final String text;

	public XmlTextBlock(String text) {
		this.text = text;
	}

	/**
	 * The text exactly as it stands in the tag, entities resolved.
	 */
	public String fetchText() {
		return text;
	}

	/**
	 * Appends each part: texts through the text function, every other part through the other.
	 */
	public static void appendCleanText(StringBuilder sb, Iterator<? extends IXmlPart> parts,
			Function<? super IXmlText, String> text, Function<? super IXmlPart, String> other) {
		while (parts.hasNext()) {
			IXmlPart part = parts.next();
			sb.append(part instanceof IXmlText ? text.apply((IXmlText) part) : other.apply(part));
		}
	}
}
