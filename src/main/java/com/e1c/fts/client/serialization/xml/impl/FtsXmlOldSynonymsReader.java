/*
 * Reads a synonym dictionary in an older XML format and returns it as a lazy enumeration. The root
 * "Synonyms" holds "item" or "Item" elements. The text of each item is split into words that form
 * one group. Groups are parsed only as the caller iterates. The enumeration always reports a
 * Dynamic dictionary type. Closing it closes the closeable passed in, which is the XmlInputStream
 * when reading from a stream.
 */
package com.e1c.fts.client.serialization.xml.impl;

import com.e1c.base.exception.UncheckedError;
import com.e1c.core.io.Io;
import com.e1c.core.text.Regexes;
import com.e1c.fts.api.dictionaries.FtsSynonymDictionaryType;
import com.e1c.fts.api.dictionaries.IFtsSynonymEnumeration;
import com.e1c.fts.api.dictionaries.Synonym;
import com.e1c.fts.api.dictionaries.SynonymWord;
import com.e1c.fts.api.exception.FtsDeserializeException;
import com.e1c.fts.api.exception.FtsXmlTagNotFoundException;
import com.e1c.fts.api.serialization.IFtsSynonymsReader;
import com.e1c.xml.IXmlReader;
import com.e1c.xml.XmlInputStream;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

public class FtsXmlOldSynonymsReader
	extends FtsXmlBase
	implements IFtsSynonymsReader
{

	//#region static

	protected static final String Synonyms = "Synonyms";

	//#endregion

	//#region IFtsSynonymsReader

	@Override
	public IFtsSynonymEnumeration readSynonyms(InputStream stream)
							throws FtsDeserializeException {
		try
		{
			return readSynonyms(new XmlInputStream(Io.tryWrapToBufferedStream(stream)));
		}
		catch (FtsDeserializeException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new FtsDeserializeException(null, ex);
		}
	}

	/**
	 * The reader must already be on the Synonyms tag. The returned enumeration consumes the reader
	 * lazily, so the reader must not be used elsewhere until iteration ends. closeable may be
	 * null.
	 */
	public IFtsSynonymEnumeration
		readSynonyms(IXmlReader reader, Closeable closeable)
					throws FtsDeserializeException {

		if (!Synonyms.equals(reader.getTagName()))
			throw new FtsXmlTagNotFoundException(Synonyms);

		final FtsSynonymDictionaryType type = FtsSynonymDictionaryType.Dynamic;
		reader.stepDown();

		Enumeration<IXmlReader> tags = reader.readSiblings();
		IFtsSynonymEnumeration groups = new IFtsSynonymEnumeration()
		{
			// Holds one group read ahead, so repeated hasMoreElements calls do not advance past
			// it.
			List<Synonym> group = null;

			@Override
			public boolean hasMoreElements() {
				if (group != null)
					return true;

				while (tags.hasMoreElements()) {
					IXmlReader r = tags.nextElement();
					// Siblings without a tag name are skipped so the switch below never receives null.
					if (r.getTagName() == null) {
						r.skipTag();
						continue;
					}
					switch (r.getTagName())
					{
					case "item":
					case "Item":
						// An item with no words gives null, and the loop moves on to the next tag.
						group = readGroup(r.readCleanText().toString());
						if (group != null)
							return true;
						break;

					default:
						r.skipTag();
						break;
					}
				}

				return false;
			}

			@Override
			public List<Synonym> nextElement() {
				// hasMoreElements loads the next group, and clearing the buffer afterwards lets
				// the following call read a fresh one.
				if (!hasMoreElements())
					throw new NoSuchElementException();

				var value = group;
				group = null;
				return value;
			}

			@Override
			public void close() {
				if (closeable != null)
					try
					{
						closeable.close();
					}
					catch (IOException e) {
						// IOException is rethrown unchecked because close() declares no checked
						// exception.
						throw UncheckedError.wrapError(e);
					}
			}

			@Override
			public FtsSynonymDictionaryType getDictionaryType() {
				return type;
			}

		};

		return groups;
	}

	//#endregion

	protected IFtsSynonymEnumeration readSynonyms(XmlInputStream stream)
										throws FtsDeserializeException {
		IXmlReader reader = stream.getReader();

		// This path searches for the root with depth 1, and the overload then checks the tag name
		// again.
		ensureStartTag(reader, Synonyms, 1);

		return readSynonyms(reader, stream);
	}

	/**
	 * Returns null when the text holds no words, so the enumeration skips such items.
	 */
	protected List<Synonym> readGroup(String text) {
		List<Synonym> result = new ArrayList<>();

		//#region format
		/*
		 * Особенности формата хранения синонимов в старом формате:
		 * В теле тега содержится список этих самых синонимов. Записаны через несколько
		 * символов:
		 *		'[,; \t\r\n]+\s*' - рег. выражение.
		 * Даже так: '[,; \t\r\n]+\s*'. т.е. первое вхождение одного из заданных
		 * символов может сопровождаться произвольным числом символов пробел, следущих
		 * сразу за ним.
		 */
		//#endregion
		var group = Regexes.getPattern("[,; \t\r\n]+\\s*").split(text);

		for (String word : group)
		{
			// A leading separator makes split return an empty first element, which is dropped
			// here. For example, " car,,auto;\tvan" gives car, auto, van.
			if (!word.isEmpty())
				result.add(new SynonymWord(word));
		}

		if (result.isEmpty())
			return null;

		return result;
	}
}
