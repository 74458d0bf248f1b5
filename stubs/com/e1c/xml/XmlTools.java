// Small replacement for outside code (com.e1c.xml), written from its callers in this project.
package com.e1c.xml;

import com.e1c.base.collection.IReadList;
import com.e1c.base.exception.IoException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;

public final class XmlTools {

	private XmlTools() {
	}

	/**
	 * Writes the XML declaration and returns a writer for the rest; endDocument flushes it but
	 * leaves the stream open.
	 */
	public static IXmlWriter startDocument(OutputStream stream, String encoding, boolean indent) {
		Writer out = new OutputStreamWriter(stream, Charset.forName(encoding));
		try {
			out.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
		} catch (IOException e) {
			throw new IoException(e.getMessage(), e);
		}
		return new XmlStreamWriter(out, indent);
	}

	/**
	 * Renders read parts back to XML text.
	 */
	public static String renderXml(IReadList<? extends IXmlPart> parts, boolean indent) {
		StringWriter out = new StringWriter();
		XmlStreamWriter writer = new XmlStreamWriter(out, indent);
		parts.forAll(part -> render(writer, part));
		return out.toString();
	}

	private static void render(XmlStreamWriter writer, IXmlPart part) {
		if (part instanceof IXmlText) {
			writer.writeText(((IXmlText) part).fetchRawText());
			return;
		}
		XmlElement tag = (XmlElement) part;
		writer.startTag(tag.name);
		tag.attrs.forEach(writer::writeAttr);
		if (tag instanceof XmlElement.ComplexTag) {
			((XmlElement.ComplexTag) tag).parts.forEach(p -> render(writer, p));
		} else {
			writer.writeText(tag.text());
		}
		writer.endTag(tag.name);
	}
}
