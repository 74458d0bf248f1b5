/*
 * Converts full-text-search docsets, document schemas and removal requests to and from XML.
 * Writing emits a docset root with its namespace, then an inline schema, then a docs element
 * holding one doc element per document; reading walks the same shape. createDocset parses the root
 * and schema eagerly but returns an enumeration that parses each doc only when asked and closes
 * the XML stream when it is closed. Attribute values pass through the two injected converters,
 * text to typed on read and typed to text on write. The stream-level read methods rethrow
 * FtsDeserializeException as is and wrap other exceptions in one.
 */
package com.e1c.fts.client.serialization.xml.impl;

import com.e1c.base.BoxedInt;
import com.e1c.core.text.Str;
import com.e1c.fts.api.convert.IFtsAttrToTextConverter;
import com.e1c.fts.api.convert.ITextToFtsAttrConverter;
import com.e1c.fts.api.exception.FtsDeserializeException;
import com.e1c.fts.api.exception.FtsSerializeException;
import com.e1c.fts.api.exception.FtsXmlTagNotFoundException;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrDef;
import com.e1c.fts.api.model.FtsDocsRemove;
import com.e1c.fts.api.model.FtsDocset;
import com.e1c.fts.api.model.FtsDocument;
import com.e1c.fts.api.model.FtsEvent;
import com.e1c.fts.api.model.FtsField;
import com.e1c.fts.api.model.FtsFieldDef;
import com.e1c.fts.api.model.FtsFile;
import com.e1c.fts.api.model.FtsSchemaId;
import com.e1c.fts.api.model.FtsType;
import com.e1c.fts.api.model.IFtsDocEnumeration;
import com.e1c.fts.api.model.IFtsDocSchema;
import com.e1c.fts.api.serialization.IFtsDocSchemaReader;
import com.e1c.fts.api.serialization.IFtsDocSchemaWriter;
import com.e1c.fts.api.serialization.IFtsDocsRemoveReader;
import com.e1c.fts.api.serialization.IFtsDocsRemoveWriter;
import com.e1c.fts.api.serialization.IFtsDocsetReader;
import com.e1c.fts.api.serialization.IFtsDocsetWriter;
import com.e1c.fts.client.model.FtsDocSchema;
import com.e1c.meta.ReturnNull;
import com.e1c.meta.Stateless;
import com.e1c.xml.IXmlReader;
import com.e1c.xml.IXmlWriter;
import com.e1c.xml.XmlInputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Objects;

@Stateless
public class FtsXmlDocsetSerializer extends FtsXmlBase implements IFtsDocsetReader, IFtsDocsRemoveReader, IFtsDocSchemaReader, IFtsDocsetWriter, IFtsDocSchemaWriter, IFtsDocsRemoveWriter {
	/**
	 * Turns attribute text read from XML into typed values, both for document attrs and for schema
	 * default values.
	 */
	protected final ITextToFtsAttrConverter textToAttr;
	/**
	 * Turns typed attribute values into text for writing; a null result is written as an empty
	 * string via convertAttrToText.
	 */
	protected final IFtsAttrToTextConverter attrToText;

	public FtsXmlDocsetSerializer(ITextToFtsAttrConverter textToAttr, IFtsAttrToTextConverter attrToText) {
		this.textToAttr = Objects.requireNonNull(textToAttr);
		this.attrToText = Objects.requireNonNull(attrToText);
		this.autoIndent = true;
	}

	//region write operations

	@Override
	public void writeDocset(OutputStream stream, FtsDocset docset) throws FtsSerializeException {
		writeDocument(stream, writer -> writeDocset(writer, docset));
	}

	@Override
	public void writeSchema(OutputStream stream, IFtsDocSchema schema) throws FtsSerializeException {
		writeDocument(stream, writer -> writeSchema(writer, schema, "http://vendor.example/sm-searcher/1.0"));
	}

	@Override
	public void writeRemove(OutputStream stream, FtsDocsRemove remove) throws FtsSerializeException {
		writeDocument(stream, writer -> writeRemove(writer, remove, "http://vendor.example/sm-searcher/1.0"));
	}

	//endregion

	//region builders

	public void writeDocset(IXmlWriter writer, FtsDocset docset) {
		writer.startTag("docset");
		writer.writeAttr("xmlns", "http://vendor.example/sm-searcher/1.0");
		// The id is omitted when empty; on read a missing id defaults to "" and is stamped on
		// every document.
		if (!Str.isEmpty(docset.id))
			writer.writeAttr("id", docset.id);

		// Null namespace here because the enclosing docset root already declares it; standalone
		// schema documents pass it explicitly.
		writeSchema(writer, docset.schema, null);

		writer.startTag("docs");
		var docs = docset.docs;
		// Consumes the docset's enumeration while writing; null entries are skipped rather than
		// written as empty docs.
		while (docs.hasMoreElements()) {
			FtsDocument doc = docs.nextElement();
			if (doc != null)
				writeDoc(writer, doc);
		}
		writer.endTag("docs");

		writer.endTag("docset");
	}

	public void writeSchema(IXmlWriter writer, IFtsDocSchema schema, String xmlns) {
		writer.startTag("schema");
		if (xmlns != null)
			writer.writeAttr("xmlns", xmlns);
		writer.writeAttr("index", schema.getId().getIndexName());

		// Field ids come from the map keys, while attr ids below come from attr.id, not from the
		// map key.
		schema.getFields().forEach((String id, FtsFieldDef field) -> {
			writer.startTag("field");
			writer.writeAttr("id", id);
			writer.endTag("field");
		});

		schema.getAttrs().forEach((String id, FtsAttrDef attr) -> {
			writer.startTag("attr");
			writer.writeAttr("id", attr.id);
			writer.writeAttr("type", attr.type.typeName);
			if (attr.uniqueKey)
				writer.writeAttr("uniqueKey", "true");
			if (attr.stored)
				writer.writeAttr("stored", "true");
			// The default is written only when set, and readSchemaAttr converts it back to a typed
			// value with the declared type.
			if (attr.value != null)
				writer.writeAttr("default", convertAttrToText(attr));
			writer.endTag("attr");
		});
		writer.endTag("schema");
	}

	public void writeDoc(IXmlWriter writer, FtsDocument doc) {
		writer.startTag("doc");
		writer.writeAttr("event", doc.getEvent().text);
		for (FtsAttr attr : doc.getAttrs().values()) {
			writeAttr(writer, attr);
		}
		// The path travels as a reserved attr with id "path"; readDocAttr diverts it back into
		// doc.path instead of the attrs map.
		if (doc.path != null) {
			writer.startTag("attr");
			writer.writeAttr("id", "path");
			writer.writeText(doc.path);
			writer.endTag("attr");
		}

		for (FtsField field : doc.getFields().values()) {
			writeField(writer, field.id, field.value);
		}
		if (!doc.getTitle().isEmpty())
			writeField(writer, "title", doc.getTitle());
		if (!doc.getTags().isEmpty())
			writeField(writer, "tags", doc.getTags());
		// Each content part becomes its own "content" field element, and on read each one is added
		// back as a separate field.
		for (String part : doc.getContent())
			writeField(writer, "content", part);

		FtsFile file = doc.file;
		if (file != null) {
			writer.startTag("field");
			writer.writeAttr("id", "content");
			writer.writeAttr("type", "file");
			String base64Text = file.data;
			// contentLength is the length of the base64 text, not of the decoded bytes;
			// readDocField falls back to the text length when it is zero or absent.
			writer.writeAttr("contentLength", Integer.toString(base64Text.length()));
			writer.writeAttr("mimeType", file.mimeType);
			writer.writeNewLine(0);
			writer.writeText(base64Text);
			writer.writeNewLine(writer.depth() - 1);
			writer.endTag("field");
		}
		writer.endTag("doc");
	}

	protected void writeAttr(IXmlWriter writer, FtsAttr attr) {
		writer.startTag("attr");
		writer.writeAttr("id", attr.id);
		if (attr.type != null)
			writer.writeAttr("type", attr.type.typeName);
		if (attr.stored)
			writer.writeAttr("stored", "true");
		writer.writeText(convertAttrToText(attr));
		writer.endTag("attr");
	}

	protected String convertAttrToText(FtsAttr attr) {
		String text = attrToText.convertAttrValue(attr);
		// Substitutes "" for a null conversion so the XML writer always receives a string.
		return text == null ? "" : text;
	}

	protected void writeField(IXmlWriter writer, String id, String value) {
		writer.startTag("field");
		writer.writeAttr("id", id);
		writer.writeText(value);
		writer.endTag("field");
	}

	public void writeRemove(IXmlWriter writer, FtsDocsRemove remove, String xmlns) {
		writer.startTag("remove");
		if (xmlns != null)
			writer.writeAttr("xmlns", xmlns);
		for (String indexName : remove.indexNames) {
			writer.startTag("index");
			writer.writeText(indexName);
			writer.endTag("index");
		}
		for (FtsDocsRemove.Query query : remove.queries) {
			writer.startTag("query");
			writer.writeAttr("index", query.index);
			// Query text goes into CDATA, so characters of the query syntax need no escaping.
			writer.writeCdata(query.query);
			writer.endTag("query");
		}
		writer.endTag("remove");
	}
	//endregion

	//region read operations

	@Override
	public FtsDocset createDocset(InputStream stream) throws FtsDeserializeException {
		// FtsDeserializeException passes through unchanged; any other failure is wrapped with a
		// null message so callers see one exception type.
		try {
			return createDocset(new XmlInputStream(stream));
		} catch (FtsDeserializeException e) {
			throw e;
		} catch (Exception e) {
			throw new FtsDeserializeException(null, e);
		}
	}

	@Override
	public FtsDocsRemove readRemove(InputStream stream) throws FtsDeserializeException {
		try {
			XmlInputStream xml = new XmlInputStream(stream);
			IXmlReader reader = xml.getReader();
			if (!reader.findTag("remove", 1))
				throw new FtsXmlTagNotFoundException("remove");
			return readRemove(reader);
		} catch (FtsDeserializeException e) {
			throw e;
		} catch (Exception e) {
			throw new FtsDeserializeException(null, e);
		}
	}

	@Override
	public IFtsDocSchema readSchema(InputStream stream, int schemaVersion) throws FtsDeserializeException {
		try {
			XmlInputStream xml = new XmlInputStream(stream);
			IXmlReader reader = xml.getReader();
			if (!reader.findTag("schema", 1))
				throw new FtsXmlTagNotFoundException("schema");
			return readSchema(reader, schemaVersion);
		} catch (FtsDeserializeException e) {
			throw e;
		} catch (Exception e) {
			throw new FtsDeserializeException(null, e);
		}
	}

	public FtsDocset createDocset(XmlInputStream stream) {
		IXmlReader reader = stream.getReader();

		// read root
		ensureStartTag(reader, "docset", 1);
		String docSetId = reader.tryGetAttr("id", "");

		// The first child must be the schema; readSchema's checkStartTag enforces this before any
		// doc is read.
		reader.stepDown();

		// -1 means no version given; readSchema normalises it to 0.
		IFtsDocSchema schema = readSchema(reader, -1);
		if (schema == null)
			throw new FtsXmlTagNotFoundException("schema", "docset");

		// read documents
		ensureStartTag(reader, "docs", 2);
		reader.stepDown();

		// Boxed so the anonymous enumeration can advance it; the first returned doc gets index 0,
		// the second 1, and so on.
		final BoxedInt docIndex = BoxedInt.of(0);
		// Docs are parsed lazily, one per nextElement call, so the XML stream must stay open until
		// the enumeration is closed.
		final Enumeration<IXmlReader> docTags = reader.readSiblings();
		IFtsDocEnumeration docs = new IFtsDocEnumeration() {
			@Override
			public boolean hasMoreElements() {
				return docTags.hasMoreElements();
			}

			@Override
			public FtsDocument nextElement() {
				IXmlReader docReader = docTags.nextElement();
				FtsDocument doc = readNextDoc(docReader, schema, docIndex.value, docSetId);
				// A non-doc sibling under docs makes readNextDoc return null, so nextElement
				// throws instead of silently skipping it.
				if (doc == null)
					throw new FtsXmlTagNotFoundException("doc", "docset/docs");
				++docIndex.value;
				return doc;
			}

			@Override
			public void close() {
				// Closing the enumeration closes the underlying XML stream; callers must close it
				// after consuming the documents.
				stream.close();
			}
		};
		return new FtsDocset(docSetId, schema, docs);
	}
	//endregion

	@ReturnNull
	public FtsDocument readNextDoc(IXmlReader reader, IFtsDocSchema schema, int docIndex, String docSetId) {
		// Skips the whole foreign element and returns null; createDocset turns that null into a
		// tag-not-found error.
		if (!"doc".equals(reader.getTagName())) {
			reader.skipTag();
			return null;
		}
		// A missing event attribute defaults to "update".
		FtsEvent event = FtsEvent.fromText(reader.tryGetAttr("event", "update"));
		FtsDocument doc = new FtsDocument(event, docSetId, schema);
		doc.index = docIndex;

		reader.stepDown();
		final var siblings = reader.readSiblings();
		while (siblings.hasMoreElements()) {
			IXmlReader p = siblings.nextElement();
			String tagName = p.getTagName();
			// Siblings without a tag name are skipped so the switch below never receives null.
			if (tagName == null) {
				p.skipTag();
				continue;
			}
			switch (tagName) {
				case "attr" -> readDocAttr(doc, p);
				case "field" -> readDocField(doc, p);
				default -> p.skipTag();
			}
		}
		return doc;
	}

	public void readDocAttr(FtsDocument doc, IXmlReader reader) {
		String id = reader.getAttr("id");
		String typeName = reader.tryGetAttr("type");
		String stored = reader.tryGetAttr("stored");

		String value = reader.readCleanText().toString();
		// An explicit type attribute wins; otherwise the schema's declared type is used, and an
		// attr the schema does not know gets FtsType.Unknown.
		FtsType type = null;
		if (typeName != null) {
			type = FtsType.fromName(typeName);
		} else {
			FtsAttrDef def = doc.schema.getAttr(id);
			type = def != null ? def.type : FtsType.Unknown;
		}
		// The path attr bypasses type conversion and the stored flag entirely.
		if ("path".equals(id)) {
			doc.path = value;
			return;
		}
		// Boolean.valueOf yields true only for "true" in any letter case; a missing or other value
		// gives false.
		boolean isStored = stored == null ? false : Boolean.valueOf(stored);

		FtsAttr attr = new FtsAttr(id, value, type, isStored);
		// A conversion failure on a unique-key attr marks the whole document as failed; on any
		// other attr it is recorded as bad and reading continues.
		try {
			doc.addAttr(convertAttrValue(attr));
		} catch (Exception ex) {
			FtsAttrDef def = doc.schema.getAttr(attr.id);
			if (def != null && def.uniqueKey) {
				doc.setError(new FtsDeserializeException("The attr '" + attr.id + "' is required as a part of unique key.", ex));
			} else {
				doc.addBadAttr(attr.id, ex);
			}
		}
	}

	protected FtsAttr convertAttrValue(FtsAttr attr) {
		return textToAttr.convertAttrValue(attr);
	}

	public void readDocField(FtsDocument doc, IXmlReader reader) {
		class Field {
			String id = null;
			String type = null;
			int contentLength = 0;
			String mimeType = null;
			String value = null;
		}
		Field field = new Field();
		// Unrecognised attributes are ignored; a non-numeric contentLength makes Integer.valueOf
		// throw NumberFormatException.
		reader.readAttrs((String name, String value) -> {
			switch (name) {
				case "id" -> field.id = value;
				case "type" -> field.type = value;
				case "contentLength" -> field.contentLength = Integer.valueOf(value);
				case "mimeType" -> field.mimeType = value;
			}
		});
		if (field.id == null) {
			throw reader.newAttrRequiredException("id");
		}
		// Every field needs an id, and a file field additionally needs a mimeType.
		boolean isFile = "file".equals(field.type);
		if (isFile && field.mimeType == null) {
			throw reader.newAttrRequiredException("mimeType");
		}
		field.value = reader.readCleanText().toString();
		if (isFile) {
			// Absent or zero length falls back to the text length, e.g. a 1024-character base64
			// payload gives 1024.
			if (field.contentLength == 0)
				field.contentLength = field.value.length();
			// A document holds one file, so a later file field replaces an earlier one.
			doc.file = new FtsFile(field.id, field.mimeType, field.contentLength, field.value);
		} else {
			doc.addField(FtsField.of(field.id, field.value));
		}
	}

	public FtsDocsRemove readRemove(IXmlReader reader) {
		reader.checkStartTag("remove");

		reader.stepDown();
		FtsDocsRemove remove = new FtsDocsRemove();
		var siblings = reader.readSiblings();
		while (siblings.hasMoreElements()) {
			IXmlReader p = siblings.nextElement();
			switch (p.getTagName()) {
				// Only index and query children are collected; other tag names add nothing.
				case "index" -> remove.indexNames.add(p.readCleanText().toString());
				case "query" -> remove.queries.add(readRemoveQuery(p));
			}
		}
		return remove;
	}

	public FtsDocsRemove.Query readRemoveQuery(IXmlReader reader) {
		String indexName = reader.getAttr("index");
		String queryText = reader.readCleanText().toString();
		return new FtsDocsRemove.Query(queryText, indexName);
	}

	public IFtsDocSchema readSchema(IXmlReader reader, int schemaVersion) {
		// Any negative version becomes 0, e.g. createDocset's -1 yields a schema id with version
		// 0.
		if (schemaVersion <= -1)
			schemaVersion = 0;
		reader.checkStartTag("schema");
		String idxName = reader.getAttr("index");
		IFtsDocSchema.IBuilder builder = new FtsDocSchema.Builder(FtsSchemaId.of(idxName, schemaVersion));

		reader.stepDown();
		reader.readSiblings(p -> {
			switch (p.getTagName()) {
				case "attr" -> builder.putAttr(readSchemaAttr(p));
				case "field" -> builder.putField(readSchemaField(p));
				default -> p.skipTag();
			}
		});
		return builder.get();
	}

	public FtsAttrDef readSchemaAttr(IXmlReader reader) {
		final String id = reader.getAttr("id");
		final String sType = reader.getAttr("type");
		final String sStored = reader.tryGetAttr("stored", "false");
		final String sUnique = reader.tryGetAttr("uniqueKey", "false");
		final String sValue = reader.tryGetAttr("default");

		FtsType type = FtsType.fromName(sType);
		boolean stored = Boolean.valueOf(sStored);
		boolean unique = Boolean.valueOf(sUnique);
		Object value = null;
		// An unrecognised type name is rejected as if the type attribute were missing.
		if (type == FtsType.Unknown) {
			throw reader.newAttrRequiredException("type");
		}
		// A unique-key attr is always stored, so writing the schema back adds stored="true" even
		// if the input omitted it.
		if (unique) {
			stored = true;
		}
		if (sValue != null) {
			// convert the default value text into a typed value
			value = convertAttrValue(new FtsAttr(id, sValue, type, stored)).value;
		}
		return new FtsAttrDef(id, value, unique, type, stored);
	}

	public FtsFieldDef readSchemaField(IXmlReader reader) {
		final String id = reader.getAttr("id");
		return FtsFieldDef.of(id);
	}

}
