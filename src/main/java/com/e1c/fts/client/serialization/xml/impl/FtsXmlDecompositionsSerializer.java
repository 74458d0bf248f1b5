/*
 * Reads and writes decomposition dictionaries as XML: a decompositions element whose add children
 * each hold one decomposition as whitespace-separated words. Reading is lazy: each hasMoreElements
 * call pulls the next add child from the sibling enumeration, and closing the returned enumeration
 * closes the closeable it was built with.
 */
package com.e1c.fts.client.serialization.xml.impl;

import com.e1c.base.exception.UncheckedError;
import com.e1c.fts.api.dictionaries.IFtsDecompositionEnumeration;
import com.e1c.fts.api.exception.FtsDeserializeException;
import com.e1c.fts.api.exception.FtsSerializeException;
import com.e1c.fts.api.exception.FtsXmlTagNotFoundException;
import com.e1c.fts.api.serialization.IFtsDecompositionsReader;
import com.e1c.fts.api.serialization.IFtsDecompositionsWriter;
import com.e1c.xml.IXmlReader;
import com.e1c.xml.IXmlWriter;
import com.e1c.xml.XmlInputStream;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

public class FtsXmlDecompositionsSerializer extends FtsXmlBase implements IFtsDecompositionsWriter, IFtsDecompositionsReader
{
	@Override
	public IFtsDecompositionEnumeration readDecompositions(InputStream stream) throws FtsDeserializeException
	{
		try
		{
			// The XmlInputStream becomes the enumeration's closeable, so closing the result closes
			// that stream.
			return readDecompositions(new XmlInputStream(stream));
		}
		catch (FtsDeserializeException ex)
		{
			// Rethrown as is so it is not wrapped twice; any other exception becomes the cause of
			// a new FtsDeserializeException.
			throw ex;
		}
		catch (Exception e)
		{
			throw new FtsDeserializeException(null, e);
		}
	}

	public IFtsDecompositionEnumeration readDecompositions(IXmlReader reader, Closeable closeable) throws FtsDeserializeException
	{
		// The reader must already be on the decompositions start tag; stepDown then moves it to
		// the children.
		if (!"decompositions".equals(reader.getTagName()))
			throw new FtsXmlTagNotFoundException("decompositions");

		reader.stepDown();
		var tags = reader.readSiblings();

		IFtsDecompositionEnumeration result = new IFtsDecompositionEnumeration()
		{
			// Holds a decomposition read ahead by hasMoreElements; null means none is buffered, so
			// repeated hasMoreElements calls consume no extra tags.
			List<String> decomposition = null;

			@Override
			public boolean hasMoreElements()
			{
				if (decomposition != null)
					return true;

				while (tags.hasMoreElements())
				{
					var tagReader = tags.nextElement();
					switch (tagReader.getTagName())
					{
					case "add":
						// Runs of whitespace count as one separator, so the text "foo bar  baz"
						// yields [foo, bar, baz].
						var parts = tagReader.readCleanText().toString().split("\\s+");
						decomposition = Arrays.asList(parts);
						return true;
					default:
						tagReader.skipTag();
					}
				}
				return false;
			}

			@Override
			public List<String> nextElement()
			{
				if (!hasMoreElements())
					throw new NoSuchElementException();
				List<String> value = this.decomposition;
				this.decomposition = null;
				return value;
			}

			@Override
			public void close()
			{
				if (closeable != null)
				{
					try
					{
						closeable.close();
					}
					catch (IOException e)
					{
						throw UncheckedError.wrapError(e);
					}
				}
			}

		};
		return result;
	}
	
	protected IFtsDecompositionEnumeration readDecompositions(XmlInputStream stream) throws FtsDeserializeException
	{
		ensureStartTag(stream.getReader(), "decompositions", 1);
		return readDecompositions(stream.getReader(), stream);
	}


	@Override
	public void writeDecompositions(OutputStream stream, IFtsDecompositionEnumeration data) throws FtsSerializeException
	{
		writeDocument(stream, (writer) -> writeDecompositions(writer, data));
	}

	public void writeDecompositions(IXmlWriter writer, IFtsDecompositionEnumeration data) throws FtsSerializeException
	{
		writer.startTag("decompositions");
		try
		{
			while (data.hasMoreElements())
			{
				var parts = data.nextElement();
				// A list [foo, bar] becomes an add tag with the text "foo bar", which the reader
				// splits back into the same words.
				writer.writeSimpleTag("add", String.join(" ", parts));
			}
		}
		finally
		{
			// The enumeration is closed even when writing fails, while endTag is only reached on
			// success.
			data.close();
		}
		writer.endTag("decompositions");
	}

}
