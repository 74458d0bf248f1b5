// Small replacement for outside code (com.e1c.xml), written from its callers in this project.
package com.e1c.xml;

import com.e1c.base.collection.IReadList;
import com.e1c.core.collection.ReadList;

import java.util.List;
import java.util.Map;

/**
 * A read tag: SimpleTag when it holds text only, ComplexTag when it has child tags.
 */
abstract class XmlElement implements IXmlTag {

	final String name;
	final Map<String, String> attrs;
	final List<XmlElement> children;
	XmlElement parent;
	int depth;
	/** Position in document order and the number of tags in this subtree, itself included. */
	int index;
	int subtreeSize;
	/** Set once the tag has been read or skipped. */
	boolean finished;

	XmlElement(String name, Map<String, String> attrs, List<XmlElement> children) {
		this.name = name;
		this.attrs = attrs;
		this.children = children;
	}

	@Override
	public String getTagName() {
		return name;
	}

	public IXmlAttr getAttr(String attrName) {
		String value = attrs.get(attrName);
		return value == null ? null : () -> value;
	}

	abstract String text();

	static final class Text implements IXmlText {
		final String text;

		Text(String text) {
			this.text = text;
		}

		@Override
		public String fetchText() {
			return text;
		}

		@Override
		public String fetchRawText() {
			return text;
		}
	}

	static final class SimpleTag extends XmlElement implements ISimpleTag {
		final String text;

		SimpleTag(String name, Map<String, String> attrs, String text) {
			super(name, attrs, List.of());
			this.text = text;
		}

		@Override
		String text() {
			return text;
		}

		@Override
		public String fetchText() {
			return text;
		}

		@Override
		public String fetchRawText() {
			return text;
		}
	}

	static final class ComplexTag extends XmlElement implements IComplexTag {
		final List<IXmlPart> parts;

		ComplexTag(String name, Map<String, String> attrs, List<XmlElement> children, List<IXmlPart> parts) {
			super(name, attrs, children);
			this.parts = parts;
		}

		@Override
		String text() {
			StringBuilder sb = new StringBuilder();
			for (IXmlPart part : parts) {
				sb.append(part instanceof Text ? ((Text) part).text : ((XmlElement) part).text());
			}
			return sb.toString();
		}

		@Override
		public IReadList<IXmlPart> getChildren() {
			return ReadList.of(parts);
		}
	}
}
