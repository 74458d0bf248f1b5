// Small replacement for outside code (com.e1c.xml), written from its callers in this project.
package com.e1c.xml;

import com.e1c.core.text.parsers.Parser;

import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * The cursor over a parsed document; see IXmlReader.
 */
final class XmlTreeReader implements IXmlReader {

	private static final int EndDocument = 1;
	private static final int StartTag = 2;
	private static final int InsideTag = 3;
	private static final int StartDocument = 7;

	/** All tags in document order. */
	private final List<XmlElement> order;
	private XmlElement cur = null;
	private boolean inside = false;
	private boolean atEnd = false;

	XmlTreeReader(List<XmlElement> order) {
		this.order = order;
	}

	/** The first tag in document order that the cursor has not passed yet. */
	private int nextIndex() {
		if (cur == null) {
			return atEnd ? order.size() : 0;
		}
		if (cur.finished) {
			return cur.index + cur.subtreeSize;
		}
		return inside ? cur.index + 1 : cur.index;
	}

	private void standOn(XmlElement element) {
		cur = element;
		inside = false;
		atEnd = false;
	}

	private XmlElement current() {
		if (cur == null) {
			throw new IllegalStateException("The XML reader stands on no tag.");
		}
		return cur;
	}

	@Override
	public boolean findTag(String name, int depth) {
		for (int i = nextIndex(); i < order.size(); i++) {
			XmlElement e = order.get(i);
			if (!e.finished && e.depth == depth && e.name.equals(name)) {
				standOn(e);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean stepDown() {
		if (!isStartTag()) {
			return false;
		}
		if (cur.children.isEmpty()) {
			inside = true;
			return false;
		}
		standOn(cur.children.get(0));
		return true;
	}

	@Override
	public Enumeration<IXmlReader> readSiblings() {
		final XmlElement parent;
		final List<XmlElement> tags;
		int from = 0;
		if (cur == null) {
			parent = null;
			tags = atEnd || order.isEmpty() ? List.of() : List.of(order.get(0));
		} else if (inside) {
			parent = cur;
			tags = cur.children;
		} else {
			parent = cur.parent;
			tags = parent == null ? List.of(cur) : parent.children;
			from = tags.indexOf(cur);
		}
		final int start = from;
		return new Enumeration<IXmlReader>() {
			int i = start;

			@Override
			public boolean hasMoreElements() {
				if (i < tags.size()) {
					return true;
				}
				if (parent != null && !parent.finished) {
					parent.finished = true;
					standOn(parent);
				}
				return false;
			}

			@Override
			public IXmlReader nextElement() {
				if (i >= tags.size()) {
					throw new NoSuchElementException();
				}
				standOn(tags.get(i++));
				return XmlTreeReader.this;
			}
		};
	}

	@Override
	public void readSiblings(Consumer<IXmlReader> action) {
		Enumeration<IXmlReader> tags = readSiblings();
		while (tags.hasMoreElements()) {
			action.accept(tags.nextElement());
		}
	}

	@Override
	public String getTagName() {
		return cur == null ? null : cur.name;
	}

	@Override
	public int getDepth() {
		return current().depth;
	}

	@Override
	public boolean isStartTag() {
		return cur != null && !inside && !cur.finished;
	}

	@Override
	public boolean isStartTag(String name) {
		return isStartTag() && cur.name.equals(name);
	}

	@Override
	public boolean isEndTag(String name) {
		if (cur == null || !cur.name.equals(name)) {
			return false;
		}
		return cur.finished || inside;
	}

	@Override
	public void checkStartTag() {
		if (!isStartTag()) {
			throw new IllegalStateException("A start tag is expected here.");
		}
	}

	@Override
	public void checkStartTag(String name) {
		if (!isStartTag(name)) {
			throw new IllegalStateException("The start tag '" + name + "' is expected here, found '" + getTagName() + "'.");
		}
	}

	@Override
	public int getEventType() {
		if (atEnd) {
			return EndDocument;
		}
		if (cur == null) {
			return StartDocument;
		}
		return isStartTag() ? StartTag : InsideTag;
	}

	@Override
	public int nextSignificantToken() {
		int next = nextIndex();
		if (cur != null && !cur.finished && !inside) {
			next = cur.index + 1;
		}
		if (next < order.size()) {
			standOn(order.get(next));
			return StartTag;
		}
		cur = null;
		inside = false;
		atEnd = true;
		return EndDocument;
	}

	@Override
	public void stepToEndTag(int depth) {
		XmlElement e = current();
		while (e.depth > depth && e.parent != null) {
			e = e.parent;
		}
		e.finished = true;
		standOn(e);
	}

	@Override
	public void skipTag() {
		current().finished = true;
		inside = false;
	}

	@Override
	public CharSequence readCleanText() {
		return readRawText().toString().trim();
	}

	@Override
	public CharSequence readRawText() {
		XmlElement e = current();
		e.finished = true;
		inside = false;
		return e.text();
	}

	@Override
	public XmlTextBlock readTextBlockWithComments() {
		return new XmlTextBlock(readRawText().toString());
	}

	@Override
	public IXmlTag readTag() {
		XmlElement e = current();
		e.finished = true;
		inside = false;
		return e;
	}

	@Override
	public int readIntValue() {
		return Integer.parseInt(readCleanText().toString());
	}

	@Override
	public long readLongValue() {
		return Long.parseLong(readCleanText().toString());
	}

	@Override
	public String getAttr(String name) {
		String value = tryGetAttr(name);
		if (value == null) {
			throw newAttrRequiredException(name);
		}
		return value;
	}

	@Override
	public String tryGetAttr(String name) {
		return cur == null ? null : cur.attrs.get(name);
	}

	@Override
	public String tryGetAttr(String name, String defaultValue) {
		String value = tryGetAttr(name);
		return value != null ? value : defaultValue;
	}

	@Override
	public int getIntAttr(String name) {
		return Integer.parseInt(getAttr(name).trim());
	}

	@Override
	public long getLongAttr(String name) {
		return Long.parseLong(getAttr(name).trim());
	}

	@Override
	public Boolean getBooleanAttr(String name) {
		String value = tryGetAttr(name);
		return value == null ? null : tryParseBoolean(value, false);
	}

	@Override
	public boolean getBooleanAttr(String name, boolean defaultValue) {
		String value = tryGetAttr(name);
		return value == null ? defaultValue : tryParseBoolean(value, defaultValue);
	}

	@Override
	public boolean tryParseBoolean(String text, boolean defaultValue) {
		return Parser.BooleanParser.tryParse(text, defaultValue);
	}

	@Override
	public void readAttrs(BiConsumer<String, String> action) {
		current().attrs.forEach(action);
	}

	@Override
	public RuntimeException newAttrRequiredException(String name) {
		return new IllegalArgumentException("The attribute '" + name + "' is required in the tag '" + getTagName() + "'.");
	}
}
