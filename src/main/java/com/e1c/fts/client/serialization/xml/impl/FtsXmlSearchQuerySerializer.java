/*
 * Reads and writes full-text search queries as XML rooted at a search element. Reading sets
 * defaults, locates the search tag and offers each child first to the inherited readNextTag. It
 * handles skip, take, timeout and overflow itself and skips any other child, then requires a user
 * query. Writing requires a non-null query with a user query and emits optional tags only when
 * their values differ from the writer's defaults. It wraps any failure other than
 * FtsSerializeException in one.
 */
package com.e1c.fts.client.serialization.xml.impl;

import com.e1c.base.time.Duration;
import com.e1c.core.text.Str;
import com.e1c.fts.api.exception.FtsDeserializeException;
import com.e1c.fts.api.exception.FtsSerializeException;
import com.e1c.fts.api.exception.FtsXmlTagNotFoundException;
import com.e1c.fts.api.model.FtsSearchQuery;
import com.e1c.fts.api.serialization.IFtsSearchQueryReader;
import com.e1c.fts.api.serialization.IFtsSearchQueryWriter;
import com.e1c.xml.IXmlReader;
import com.e1c.xml.IXmlWriter;
import com.e1c.xml.XmlInputStream;

import java.io.InputStream;
import java.io.OutputStream;

public class FtsXmlSearchQuerySerializer extends FtsXmlBaseSearchQuerySerializer implements IFtsSearchQueryWriter, IFtsSearchQueryReader {

	//region FtsXmlSearchQuerySerializer.Reader

	public FtsSearchQuery readSearchQuery(InputStream stream) throws FtsDeserializeException {
		try {
			// Creating the XmlInputStream inside the try means a failure there is also wrapped as
			// FtsDeserializeException.
			XmlInputStream xml = new XmlInputStream(stream);
			return readSearchQuery(xml);
		} catch (FtsDeserializeException e) {
			throw e;
		} catch (Exception e) {
			throw new FtsDeserializeException(null, e);
		}
	}

	//endregion

	//region FtsXmlSearchQuerySerializer.StreamReader

	public FtsSearchQuery readSearchQuery(XmlInputStream stream) {
		IXmlReader reader = stream.getReader();

		FtsSearchQuery query = new FtsSearchQuery();
		// Defaults applied before parsing: fragments are requested, and titles stay null unless a
		// child tag sets them.
		query.needFragments = true;
		query.needTitles = null;
		// The search tag may be the current tag or found by findTag; if it is neither, parsing
		// fails.
		if (!reader.isStartTag("search") && !reader.findTag("search", 1)) {
			throw new FtsXmlTagNotFoundException("search");
		}

		// A search element with no children is reported as a missing query, since a user query is
		// mandatory.
		if (!reader.stepDown()) {
			throw new FtsXmlTagNotFoundException("query");
		}
		reader.readSiblings(child -> {
			String tagName = child.getTagName();
			// The inherited readNextTag gets the first chance at each child; true means it
			// consumed the tag, so the switch is skipped.
			if (readNextTag(child, query)) {
				return;
			}
			switch (tagName) {
				case "skip":
					query.skip = child.readIntValue();
					break;
				case "take":
					query.take = child.readIntValue();
					break;
				case "timeout":
					// Negative timeouts are clamped to zero; for example, -5 becomes a 0 ms
					// duration.
					query.searchTimeout = Duration.ofMillis(Math.max(child.readIntValue(), 0));
					break;
				case "overflow":
					query.overflow = child.readLongValue();
					break;
				default:
					child.skipTag();
					break;
			}
		});

		// The user query is checked only after all children are read, because it can appear in any
		// position.
		if (!query.hasUserQuery()) {
			throw new FtsXmlTagNotFoundException("query");
		}

		return query;
	}

	//endregion

	//region FtsXmlSearchQuerySerializer.Writer

	@Override
	public void writeSearchQuery(OutputStream stream, FtsSearchQuery query)
			throws FtsSerializeException {
		writeDocument(stream, w -> writeSearchQuery(w, query));
	}

	//endregion

	//region FtsXmlSearchQuerySerializer.StreamWriter

	public void writeSearchQuery(IXmlWriter writer,  FtsSearchQuery query) {
		if (query == null) {
			// A null query is reported as an FtsSerializeException wrapping a
			// NullPointerException, not thrown as a bare NPE.
			throw new FtsSerializeException(null, new NullPointerException());
		}
		if (!query.hasUserQuery()) {
			throw new FtsSerializeException("Field FtsSearchQuery#userQuery is required.");
		}

		try {
			writer.startTag("search");

			writeUserQuery(writer, query);

			writeTitle(writer, query);
			writeFragment(writer, query);
			writeAdditionSearchFields(writer, query);

			if (Str.isNotEmpty(query.scopeQuery)) {
				writer.writeSimpleTag("scope", query.scopeQuery);
			}
			// Each optional tag is skipped at its default: skip at zero or below, take at
			// Integer.MAX_VALUE, and a timeout of zero milliseconds or less.
			if (query.skip > 0) {
				writer.writeSimpleTag("skip", Integer.toString(query.skip));
			}
			if (query.take != Integer.MAX_VALUE) {
				writer.writeSimpleTag("take", Integer.toString(query.take));
			}
			if (query.searchTimeout.toMillis() > 0) {
				writer.writeSimpleTag("timeout", Long.toString(query.searchTimeout.toMillis()));
			}

			// A locale takes precedence, so a language is written only when no locale is set.
			if (query.hasLocale()) {
				writer.writeSimpleTag("locale", query.locale);
			} else if (query.hasLanguage()) {
				writer.writeSimpleTag("language", query.language.code);
			}

			if (Str.isNotEmpty(query.session)) {
				writer.writeSimpleTag("session", query.session);
			}

			if (query.hasAttrs()) {
				writeAttrs(writer, query.attrs);
			}

			if (query.indices != null) {
				writeIndices(writer, query.indices);
			}

			writer.endTag("search");
		} catch (FtsSerializeException e) {
			// Serialize exceptions pass through unchanged, while any other failure is wrapped with
			// a null message.
			throw e;
		} catch (Exception e) {
			throw new FtsSerializeException(null, e);
		}
	}

	//endregion
}
