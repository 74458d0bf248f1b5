/*
 * Writes term statistics and per-index document counts as XML under a "highFreqTerms" root, and
 * reads them back. The root holds "terms" and "indices" sections. Each section carries a count
 * attribute and one child per entry, with numbers in attributes and the term or index name as
 * text. When reading, count only sizes the initial list, so a wrong value cannot cap or corrupt
 * the result.
 */
package com.e1c.fts.client.serialization.xml.impl;

import com.e1c.fts.api.exception.FtsDeserializeException;
import com.e1c.fts.api.exception.FtsSerializeException;
import com.e1c.fts.api.model.FtsHighFreqTerms;
import com.e1c.fts.api.model.FtsIndexNumDocs;
import com.e1c.fts.api.model.FtsTermStats;
import com.e1c.fts.api.serialization.IFtsHighFreqTermsReader;
import com.e1c.fts.api.serialization.IFtsHighFreqTermsWriter;
import com.e1c.xml.IXmlReader;
import com.e1c.xml.IXmlWriter;
import com.e1c.xml.XmlInputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Сериализатор и десериализатор простых статистических структур.
 * 
 * @see FtsHighFreqTerms
 */
public class FtsXmlHighFreqTermsSerializer
	extends FtsXmlBase
	implements IFtsHighFreqTermsWriter, IFtsHighFreqTermsReader
{
	{
		// Instance initializer, so it sets the inherited flag on every instance before any
		// constructor body runs.
		autoIndent = true;
	}

	//#region IFtsHighFreqTermsReader

	@Override
	public FtsHighFreqTerms readHighFreqTerms(InputStream stream) throws FtsDeserializeException {
		// The XmlInputStream is built outside the try, so a failure in its construction is not
		// wrapped in FtsDeserializeException.
		XmlInputStream xml = new XmlInputStream(stream);
		try {
			return readHighFreqTerms(xml);
		}
		catch (FtsDeserializeException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new FtsDeserializeException(null, ex);
		}
	}

	protected FtsHighFreqTerms readHighFreqTerms(XmlInputStream xml) {
		IXmlReader reader = xml.getReader();

		ensureStartTag(reader, "highFreqTerms", 1);

		FtsHighFreqTerms terms = new FtsHighFreqTerms();

		terms.dbName = reader.getAttr("dbName");
		// field is optional and becomes an empty string when absent.
		terms.field = reader.tryGetAttr("field", "");

		reader.stepDown();

		Enumeration<IXmlReader> siblings = reader.readSiblings();
		while (siblings.hasMoreElements()) {
			IXmlReader r = siblings.nextElement();
			String tagName = r.getTagName();
			if (tagName == null) {
				r.skipTag();
				continue;
			}

			switch (tagName) {
			case "terms":
				terms.terms = readTerms(r);
				break;

			case "indices":
				terms.indices = readIndices(r);
				break;
			}
		}

		return terms;
	}

	//#region read indices

	protected FtsIndexNumDocs[] readIndices(IXmlReader reader) {
		// Integer.decode accepts decimal, hex and octal forms ("0x10" gives 16, "010" gives 8). A
		// value that cannot be parsed keeps the default.
		int count = 256;
		try {
			count = Integer.decode(reader.tryGetAttr("count", "256"));
		}
		catch (Exception ignored) {
		}

		// The capacity is clamped to 0..256: count="1000" gives 256 and count="-5" gives 0. The
		// list still grows beyond 256 if there are more children.
		List<FtsIndexNumDocs> result = new ArrayList<>(Math.max(0, Math.min(count, 256)));

		reader.stepDown();
		// Each child is read as an index entry regardless of its tag name.
		reader.readSiblings(x -> result.add(readIndexNumDocs(x)));

		return result.toArray(new FtsIndexNumDocs[0]);
	}

	protected FtsIndexNumDocs readIndexNumDocs(IXmlReader r) {
		int countDocs = r.getIntAttr("countDocs");
		String indexName = r.readCleanText().toString();
		return new FtsIndexNumDocs(indexName, countDocs);
	}

	//#endregion

	//#region read terms

	protected FtsTermStats[] readTerms(IXmlReader reader) {
		int count = 300;
		try {
			count = Integer.decode(reader.tryGetAttr("count", "300"));
		}
		catch (Throwable ignored) {
		}

		// The same clamp with a limit of 300: count="500" gives an initial capacity of 300.
		List<FtsTermStats> result = new ArrayList<>(Math.max(0, Math.min(count, 300)));

		reader.stepDown();
		reader.readSiblings(r -> result.add(readTermStats(r)));

		return result.toArray(new FtsTermStats[0]);
	}

	protected FtsTermStats readTermStats(IXmlReader r) {
		int docFreq = r.getIntAttr("docFreq");
		// totalFreq is read as a long, while docFreq fits an int.
		long totalFreq = r.getLongAttr("totalFreq");
		String term = r.readCleanText().toString();
		return new FtsTermStats(term, docFreq, totalFreq);
	}

	//#endregion

	//#endregion

	//#region IFtsHighFreqTermsWriter

	@Override
	public void writeHighFreqTerms(OutputStream stream, FtsHighFreqTerms terms)
							throws FtsSerializeException
	{
		writeDocument(stream, xml -> writeFtsHighFreqTerms(xml, terms));
	}

	/**
	 * terms.terms and terms.indices must not be null, because their lengths are read.
	 */
	public void writeFtsHighFreqTerms(IXmlWriter xml, FtsHighFreqTerms terms) {
		xml.startTag("highFreqTerms");

		xml.writeAttr("dbName", terms.dbName);
		xml.writeAttr("field", terms.field);

		// terms
		{
			xml.startTag("terms");

			// The reader uses this count only as a capacity hint.
			xml.writeAttr("count", terms.terms.length);

			for (FtsTermStats t : terms.terms) {
				xml.startTag("t");
				xml.writeAttr("docFreq", t.docFreq);
				xml.writeAttr("totalFreq", t.totalFreq);
				xml.writeContent(t.term);
				xml.endTag("t");
			}

			xml.endTag("terms");
		}

		// indices
		{
			xml.startTag("indices");

			xml.writeAttr("count", terms.indices.length);

			for (FtsIndexNumDocs i : terms.indices) {
				xml.startTag("i");
				// The attribute name and text body match what readIndexNumDocs expects.
				xml.writeAttr("countDocs", i.numAvailableDocs);
				xml.writeContent(i.indexName);
				xml.endTag("i");
			}

			xml.endTag("indices");
		}

		xml.endTag("highFreqTerms");
	}

	//#endregion
}
