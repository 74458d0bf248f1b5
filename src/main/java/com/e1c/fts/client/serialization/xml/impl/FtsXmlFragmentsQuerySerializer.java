/*
 * Converts a fragments query to and from XML rooted at a "fragments" element. Reading walks that
 * element's children. The inherited readNextTag handles shared query tags, and this class parses
 * only "docs". Writing checks the query, then emits its parts in a fixed order. The stream entry
 * points wrap unexpected failures in the library's own exception types.
 */
package com.e1c.fts.client.serialization.xml.impl;

import com.e1c.base.collection.IReadList;
import com.e1c.core.collection.ReadList;
import com.e1c.core.text.Str;
import com.e1c.fts.api.exception.FtsDeserializeException;
import com.e1c.fts.api.exception.FtsSerializeException;
import com.e1c.fts.api.exception.FtsXmlTagNotFoundException;
import com.e1c.fts.api.model.FtsFragmentsQuery;
import com.e1c.fts.api.search.DocNum;
import com.e1c.fts.api.serialization.IFtsFragmentsQueryReader;
import com.e1c.fts.api.serialization.IFtsFragmentsQueryWriter;
import com.e1c.xml.IXmlReader;
import com.e1c.xml.IXmlWriter;
import com.e1c.xml.XmlInputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class FtsXmlFragmentsQuerySerializer
	extends FtsXmlBaseSearchQuerySerializer
	implements IFtsFragmentsQueryWriter, IFtsFragmentsQueryReader
{

	//#region IFtsFragmentsQueryReader

	@Override
	public FtsFragmentsQuery readFragmentsQuery(InputStream stream)
							throws FtsDeserializeException {
		// Failures other than FtsDeserializeException, including one from building the
		// XmlInputStream, are wrapped with their cause. An FtsDeserializeException is rethrown
		// unchanged so it is not wrapped twice.
		try
		{
			XmlInputStream xml = new XmlInputStream(stream);
			return readFragmentsQuery(xml);
		}
		catch (FtsDeserializeException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new FtsDeserializeException(null, ex);
		}
	}

	public FtsFragmentsQuery readFragmentsQuery(XmlInputStream stream) {
		IXmlReader reader = stream.getReader();

		FtsFragmentsQuery query = new FtsFragmentsQuery();

		// Принимает StartTag['fragments'] или CurrentPosition
		if (!reader.isStartTag("fragments")
			&& !reader.findTag("fragments", 1))
			throw new FtsXmlTagNotFoundException("fragments");

		// A fragments element with no children cannot hold the required user query, so it is
		// reported as a missing "query" tag.
		if (!reader.stepDown())
			throw new FtsXmlTagNotFoundException("query");

		Enumeration<IXmlReader> siblings = reader.readSiblings();
		while (siblings.hasMoreElements()) {
			IXmlReader p = siblings.nextElement();
			String tagName = p.getTagName();
			if (tagName == null) {
				p.skipTag();
				continue;
			}

			// Tags the inherited reader accepts are consumed there first. Only tags it declines
			// reach the switch below.
			if (readNextTag(p, query))
				continue;

			switch (tagName)
			{
			case "docs":
				// A repeated docs element replaces the earlier list.
				query.docNums = ReadList.of(readDocNums(p));
				break;

			default:
				p.skipTag();
				break;
			}
		}

		if (!query.hasUserQuery())
			throw new FtsXmlTagNotFoundException("query");
		// An empty docs element gives an empty list, not null, so it passes. Only a document with
		// no docs element fails here.
		if (query.docNums == null)
			throw new FtsXmlTagNotFoundException("docs");

		return query;
	}

	protected List<DocNum> readDocNums(IXmlReader reader) {

		List<DocNum> list = new ArrayList<>();

		reader.checkStartTag();
		reader.stepDown();

		Enumeration<IXmlReader> siblings = reader.readSiblings();
		while (siblings.hasMoreElements()) {
			IXmlReader p = siblings.nextElement();
			// Every child counts as one entry whatever its tag name. For example, <doc iReader="2"
			// num="15"/> becomes DocNum(2, 15).
			int iReader = p.getIntAttr("iReader");
			int docNum = p.getIntAttr("num");

			list.add(new DocNum(iReader, docNum));
		}

		return list;
	}

	//#endregion

	//#region IFtsFragmentsQueryWriter

	@Override
	public void writeFragmentsQuery(OutputStream stream, FtsFragmentsQuery query)
			throws FtsSerializeException
	{
		writeDocument(stream, xml -> writeFragmentsQuery(xml, query));
	}

	public void writeFragmentsQuery(IXmlWriter xml, FtsFragmentsQuery query) {
		if (query == null)
			throw new FtsSerializeException(null, new NullPointerException());

		if (!query.hasUserQuery())
			throw new FtsSerializeException(
					"Field FtsFragmentsQuery#userQuery is required.");

		try
		{
			xml.startTag("fragments");
			writeUserQuery(xml, query);
			writeTitle(xml, query);
			writeFragment(xml, query);

			// Locale takes precedence, so at most one of locale and language is written.
			if (query.hasLocale()) {
				xml.writeSimpleTag("locale", query.locale);
			}
			else if (query.hasLanguage()) {
				xml.writeSimpleTag("language", query.language.code);
			}

			if (Str.isNotEmpty(query.session))
				xml.writeSimpleTag("session", query.session);
			if (query.hasAttrs())
				writeAttrs(xml, query.attrs);

			if (query.indices != null)
				writeIndices(xml, query.indices);
			// readFragmentsQuery rejects a document without docs. A query whose docNums is null is
			// written here but will not read back through this class.
			if (query.docNums != null)
				writeDocNums(xml, query.docNums);

			xml.endTag("fragments");
		}
		catch (FtsSerializeException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new FtsSerializeException(null, ex);
		}
	}

	public void writeDocNums(IXmlWriter xml, IReadList<DocNum> docNums) {

		xml.startTag("docs");

		for (int i = 0; i < docNums.knownSize(); i++) {
			var docNum = docNums.get(i);
			writeDocNum(xml, docNum);
		}

		xml.endTag("docs");
	}

	public void writeDocNum(IXmlWriter xml, DocNum docNum) {
		xml.startTag("doc");
		xml.writeAttr("iReader", docNum.iReader);
		xml.writeAttr("num", docNum.docNum);
		xml.endTag("doc");
	}

	//#endregion

}
