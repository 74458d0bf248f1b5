// Small replacement for outside code (com.e1c.xml), written from its callers in this project.
package com.e1c.xml;

import com.e1c.base.exception.IoException;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Enumeration;

/**
 * Writes XML text to a java.io.Writer. With indentation on, each child tag starts a new line
 * indented by tabs, except inside a tag that already holds text, so no text gains whitespace.
 */
final class XmlStreamWriter implements IXmlWriter {

	private final Writer out;
	private final boolean indent;
	private final Deque<Level> open = new ArrayDeque<>();
	private boolean startPending = false;
	private boolean wroteTag = false;

	XmlStreamWriter(Writer out, boolean indent) {
		this.out = out;
		this.indent = indent;
	}

	private static final class Level {
		final String name;
		boolean hasTags;
		boolean hasText;

		Level(String name) {
			this.name = name;
		}
	}

	private void put(String text) {
		try {
			out.write(text);
		} catch (IOException e) {
			throw new IoException(e.getMessage(), e);
		}
	}

	private void closeStart() {
		if (startPending) {
			put(">");
			startPending = false;
		}
	}

	private void newLine(int depth) {
		put("\n" + "\t".repeat(Math.max(depth, 0)));
	}

	private void markText() {
		closeStart();
		if (!open.isEmpty()) {
			open.peek().hasText = true;
		}
	}

	@Override
	public void startTag(String name) {
		closeStart();
		Level parent = open.peek();
		if (indent && wroteTag && (parent == null || !parent.hasText)) {
			newLine(open.size());
		}
		if (parent != null) {
			parent.hasTags = true;
		}
		put("<" + name);
		open.push(new Level(name));
		startPending = true;
		wroteTag = true;
	}

	@Override
	public void endTag(String name) {
		Level level = open.peek();
		if (level == null || !level.name.equals(name)) {
			throw new IllegalStateException("Closing '" + name + "' while '" + (level == null ? "" : level.name) + "' is open.");
		}
		if (startPending) {
			put("/>");
			startPending = false;
		} else {
			if (indent && level.hasTags && !level.hasText) {
				newLine(open.size() - 1);
			}
			put("</" + name + ">");
		}
		open.pop();
	}

	@Override
	public void writeAttr(String name, Object value) {
		if (!startPending) {
			throw new IllegalStateException("The attribute '" + name + "' comes after the content of its tag.");
		}
		put(" " + name + "=\"" + escape(String.valueOf(value), true) + "\"");
	}

	@Override
	public void writeText(String text) {
		if (text != null && !text.isEmpty()) {
			markText();
			put(escape(text, false));
		}
	}

	@Override
	public void writeTextStrictly(String text) {
		writeText(text);
	}

	@Override
	public void writeContent(Object value) {
		if (value != null) {
			writeText(value.toString());
		}
	}

	@Override
	public void writeSimpleTag(String name, Object value) {
		startTag(name);
		writeContent(value);
		endTag(name);
	}

	@Override
	public void writeCdataTag(String name, String text) {
		startTag(name);
		writeCdata(text);
		endTag(name);
	}

	@Override
	public void writeCdata(String text) {
		if (text != null && !text.isEmpty()) {
			markText();
			put("<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>");
		}
	}

	@Override
	public void writeNewLine(int depth) {
		markText();
		newLine(depth);
	}

	@Override
	public int depth() {
		return open.size();
	}

	@Override
	public void writeArray(String tagName, String itemTagName, Enumeration<?> items) {
		startTag(tagName);
		while (items.hasMoreElements()) {
			writeSimpleTag(itemTagName, items.nextElement());
		}
		endTag(tagName);
	}

	@Override
	public void endDocument() {
		if (!open.isEmpty()) {
			throw new IllegalStateException("The tag '" + open.peek().name + "' is not closed.");
		}
		put("\n");
		try {
			out.flush();
		} catch (IOException e) {
			throw new IoException(e.getMessage(), e);
		}
	}

	static String escape(String text, boolean attr) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '\r': sb.append("&#13;"); break;
				case '"': sb.append(attr ? "&quot;" : "\""); break;
				case '\n': sb.append(attr ? "&#10;" : "\n"); break;
				case '\t': sb.append(attr ? "&#9;" : "\t"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
