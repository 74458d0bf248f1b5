/*
 * Reads and writes error information as XML: an error root with simple child tags for type,
 * message, cause type and message and stack trace, plus a params block of param entries keyed by
 * id. Reading matches each child by tag name into the matching FtsErrorInfo field and ignores
 * unknown tags, while the stream-level read wraps any failure other than FtsDeserializeException.
 */
package com.e1c.fts.client.serialization.xml.impl;

import com.e1c.core.text.Str;
import com.e1c.fts.api.exception.FtsDeserializeException;
import com.e1c.fts.api.exception.FtsSerializeException;
import com.e1c.fts.api.exception.FtsXmlTagNotFoundException;
import com.e1c.fts.api.model.FtsErrorInfo;
import com.e1c.fts.api.serialization.IFtsErrorInfoReader;
import com.e1c.fts.api.serialization.IFtsErrorInfoWriter;
import com.e1c.xml.IXmlReader;
import com.e1c.xml.IXmlWriter;
import com.e1c.xml.XmlInputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class FtsXmlErrorInfoSerializer extends FtsXmlBase implements IFtsErrorInfoWriter, IFtsErrorInfoReader {
	public FtsXmlErrorInfoSerializer() {
		autoIndent = true;
	}

	@Override
	public FtsErrorInfo readErrorInfo(InputStream stream) throws FtsDeserializeException {
		try {
			XmlInputStream xml = new XmlInputStream(stream);
			return readErrorInfo(xml.getReader());
		} catch (FtsDeserializeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new FtsDeserializeException(null, ex);
		}
	}

	public FtsErrorInfo readErrorInfo(IXmlReader reader) {
		// The error element must be found before anything is read; otherwise a tag-not-found
		// exception is thrown.
		if (!reader.findTag("error", 1))
			throw new FtsXmlTagNotFoundException("error");
		reader.stepDown();
		FtsErrorInfo info = new FtsErrorInfo();
		var tags = reader.readSiblings();
		while (tags.hasMoreElements()) {
			IXmlReader r = tags.nextElement();
			switch (r.getTagName()) {
				case "type" -> info.type = r.readCleanText().toString();
				case "msg" -> info.msg = r.readCleanText().toString();
				case "causeType" -> info.causeType = r.readCleanText().toString();
				case "causeMsg" -> info.causeMsg = r.readCleanText().toString();
				case "stackTrace" -> info.stackTrace = r.readCleanText().toString();
				case "params" -> info.params = readParams(r);
			}
		}
		return info;
	}

	protected Map<String, String> readParams(IXmlReader reader) {
		Map<String, String> params = new HashMap<>();
		// Every child of params is read as a param whatever its tag name; for a duplicate id the
		// later value wins.
		ensureStartTag(reader, "params", 2);
		reader.stepDown();
		var items = reader.readSiblings();
		while (items.hasMoreElements()) {
			IXmlReader r = items.nextElement();
			String id = r.getAttr("id");
			String value = r.readCleanText().toString();
			params.put(id, value);
		}
		return params;
	}

	@Override
	public void writeErrorInfo(OutputStream stream, FtsErrorInfo info) throws FtsSerializeException {
		writeDocument(stream, writer -> writeErrorInfo(writer, info));
	}

	public void writeErrorInfo(IXmlWriter writer, FtsErrorInfo info) {
		writer.startTag("error");

		// Type and message are always written, while the optional tags below appear only when
		// non-empty, so on read their fields keep FtsErrorInfo's initial values.
		writer.writeSimpleTag("type", info.type);
		writer.writeSimpleTag("msg", info.msg);

		if (Str.isNotEmpty(info.causeType)) {
			writer.writeSimpleTag("causeType", info.causeType);
		}
		if (Str.isNotEmpty(info.causeMsg)) {
			writer.writeSimpleTag("causeMsg", info.causeMsg);
		}
		// Expects params to be non-null; an empty map writes no params element at all.
		if (!info.params.isEmpty()) {
			writer.startTag("params");
			info.params.forEach((k, v) -> {
				writer.startTag("param");
				writer.writeAttr("id", k);
				writer.writeContent(v);
				writer.endTag("param");
			});
			writer.endTag("params");
		}
		if (Str.isNotEmpty(info.stackTrace)) {
			writer.writeSimpleTag("stackTrace", info.stackTrace);
		}
		writer.endTag("error");
	}
}
