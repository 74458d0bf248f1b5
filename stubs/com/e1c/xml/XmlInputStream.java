// Small replacement for outside code (com.e1c.xml), written from its callers in this project.
package com.e1c.xml;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * An XML document read from a stream with the JDK's StAX parser. The document is parsed on the
 * first getReader call; DTDs and external entities are refused. Whitespace-only text between child
 * tags is dropped, all other text is kept as it stands.
 */
public class XmlInputStream implements Closeable {

	private final InputStream stream;
	private IXmlReader reader;

	public XmlInputStream(InputStream stream) {
		this.stream = stream;
	}

	public IXmlReader getReader() {
		if (reader == null) {
			reader = new XmlTreeReader(parse());
		}
		return reader;
	}

	private List<XmlElement> parse() {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		factory.setProperty(XMLInputFactory.IS_COALESCING, true);
		List<XmlElement> order = new ArrayList<>();
		try {
			XMLStreamReader xml = factory.createXMLStreamReader(stream);
			Deque<Builder> open = new ArrayDeque<>();
			XmlElement root = null;
			while (xml.hasNext()) {
				switch (xml.next()) {
					case XMLStreamConstants.START_ELEMENT: {
						Map<String, String> attrs = new LinkedHashMap<>();
						for (int i = 0; i < xml.getAttributeCount(); i++) {
							attrs.put(xml.getAttributeLocalName(i), xml.getAttributeValue(i));
						}
						open.push(new Builder(xml.getLocalName(), attrs));
						break;
					}
					case XMLStreamConstants.CHARACTERS:
					case XMLStreamConstants.CDATA:
					case XMLStreamConstants.SPACE:
						if (!open.isEmpty()) {
							open.peek().parts.add(new XmlElement.Text(xml.getText()));
						}
						break;
					case XMLStreamConstants.END_ELEMENT: {
						XmlElement element = open.pop().build();
						if (open.isEmpty()) {
							root = element;
						} else {
							open.peek().parts.add(element);
						}
						break;
					}
					default:
						break;
				}
			}
			if (root == null) {
				throw new IllegalArgumentException("The XML document has no root tag.");
			}
			index(root, null, 1, order);
			return order;
		} catch (XMLStreamException e) {
			throw new IllegalArgumentException("Malformed XML: " + e.getMessage(), e);
		}
	}

	private static int index(XmlElement element, XmlElement parent, int depth, List<XmlElement> order) {
		element.parent = parent;
		element.depth = depth;
		element.index = order.size();
		order.add(element);
		int size = 1;
		for (XmlElement child : element.children) {
			size += index(child, element, depth + 1, order);
		}
		element.subtreeSize = size;
		return size;
	}

	@Override
	public void close() {
		try {
			stream.close();
		} catch (IOException e) {
			// nothing is left to read from a stream that fails to close
		}
	}

	private static final class Builder {
		final String name;
		final Map<String, String> attrs;
		final List<IXmlPart> parts = new ArrayList<>();

		Builder(String name, Map<String, String> attrs) {
			this.name = name;
			this.attrs = attrs;
		}

		XmlElement build() {
			List<XmlElement> children = new ArrayList<>();
			StringBuilder text = new StringBuilder();
			for (IXmlPart part : parts) {
				if (part instanceof XmlElement) {
					children.add((XmlElement) part);
				} else {
					text.append(((XmlElement.Text) part).text);
				}
			}
			if (children.isEmpty()) {
				return new XmlElement.SimpleTag(name, attrs, text.toString());
			}
			List<IXmlPart> kept = new ArrayList<>();
			for (IXmlPart part : parts) {
				if (part instanceof XmlElement || !((XmlElement.Text) part).text.isBlank()) {
					kept.add(part);
				}
			}
			return new XmlElement.ComplexTag(name, attrs, children, kept);
		}
	}
}
