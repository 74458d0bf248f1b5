/*
 * Reads and writes a whole set of search dictionaries as one XML document, handing each dictionary
 * element to the synonym or decomposition serializer. Reading finds the first dictionaries or
 * Dictionary start tag and returns a lazy enumeration over the current layout or the older one.
 * Each yielded dictionary gets a closeable that steps the shared reader to that element's end tag,
 * so the sibling enumeration can go on once it is closed. Writing emits a dictionaries element and
 * dispatches each dictionary by its type.
 */
package com.e1c.fts.client.serialization.xml.impl;

import com.e1c.base.MustClose;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Act1;
import com.e1c.core.io.Io;
import com.e1c.fts.api.dictionaries.IFtsAllDictionaries;
import com.e1c.fts.api.dictionaries.IFtsDecompositionEnumeration;
import com.e1c.fts.api.dictionaries.IFtsDictionaryEnumeration;
import com.e1c.fts.api.dictionaries.IFtsSynonymEnumeration;
import com.e1c.fts.api.exception.FtsDeserializeException;
import com.e1c.fts.api.exception.FtsSerializeException;
import com.e1c.fts.api.serialization.IFtsDictionariesReader;
import com.e1c.fts.api.serialization.IFtsDictionariesWriter;
import com.e1c.xml.IXmlReader;
import com.e1c.xml.IXmlWriter;
import com.e1c.xml.XmlInputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Objects;

public class FtsXmlDictionariesSerializer extends FtsXmlBase implements IFtsDictionariesWriter, IFtsDictionariesReader
{

	protected final FtsXmlOldSynonymsReader oldSynonymsReader;
    protected final FtsXmlSynonymsSerializer synonyms;
    protected final FtsXmlDecompositionsSerializer decompositions;

    public FtsXmlDictionariesSerializer(FtsXmlSynonymsSerializer synonyms, FtsXmlDecompositionsSerializer decompositions)
    {
        super();
        // Both delegate serializers are required; the old-layout reader is created here because
        // this class uses it only for reading.
        this.synonyms = Objects.requireNonNull(synonyms);
        this.decompositions = Objects.requireNonNull(decompositions);
        this.oldSynonymsReader = new FtsXmlOldSynonymsReader();
    }

	public void readDictionaries(InputStream stream, Act1<IFtsDictionaryEnumeration<?>> next) throws FtsDeserializeException
	{
		// Each dictionary is closed right after the callback, which moves the reader past its
		// element before the next hasMoreElements call; any failure in the callback or the close
		// is rethrown unchecked, and the outer try closes the whole document.
		stream = Io.tryWrapToBufferedStream(stream);
		try (var dictionaries = readDictionaries(stream))
		{
			while (dictionaries.hasMoreElements())
				try (IFtsDictionaryEnumeration<?> dict = dictionaries.nextElement())
				{
					next.accept(dict);
				}
				catch (Exception e)
				{
					throw UncheckedError.wrapError(e);
				}
		}
	}
	
    public IFtsAllDictionaries readDictionaries(InputStream stream)
    {

        XmlInputStream xmlStream = new XmlInputStream(stream);
        IXmlReader reader = xmlStream.getReader();
        // 1 marks the end of the document
        while (reader.getEventType() != 1)
        {
            // Tokens are skipped until one of the two root forms appears; the first one found
            // decides the layout for the whole read.
            if (reader.isStartTag("dictionaries"))
            {
            	reader.stepDown();
            	var tags = reader.readSiblings();
           		return new FtsAllDictionaries(tags, xmlStream);
            }
            else if (reader.isStartTag("Dictionary"))
            	return this.new OldDictionaries(reader, xmlStream);
            reader.nextSignificantToken();
        }
        
        // If no recognised start tag appears before the end of the document, the result is an
        // empty enumeration whose close closes the XML stream.
        return new IFtsAllDictionaries()
		{
			@Override
			public boolean hasMoreElements()
			{
				return false;
			}
			
			@Override
			public IFtsDictionaryEnumeration<?> nextElement()
			{
				throw new NoSuchElementException();
			}
			
			@Override
			public void close()
			{
				xmlStream.close();
			}
		};
    }

	protected class FtsAllDictionaries implements IFtsAllDictionaries
	{
		
		/**
		 * Holds a dictionary read ahead by hasMoreElements and handed out by nextElement; null
		 * means none is buffered.
		 */
		protected IFtsDictionaryEnumeration<?> value = null;
		protected Enumeration<IXmlReader> tags;
		protected XmlInputStream xmlStream;
		
		public FtsAllDictionaries(Enumeration<IXmlReader> tags, XmlInputStream xmlStream)
		{
			super();
			this.tags = tags;
			this.xmlStream = xmlStream;
		}
		
		@Override
		public void close()
		{
    		// Closes the whole XML stream, not just the current dictionary.
    		this.xmlStream.close();
		}

		@Override
		public boolean hasMoreElements()
		{
			if (this.value != null)
				return true;
			
            while (this.tags.hasMoreElements())
            {
                var tagReader = this.tags.nextElement();
                switch (tagReader.getTagName())
                {
                case "synonyms":
                {
                	// The depth is taken before the delegate steps down into the element, so the
                	// closeable returns to this element's own end tag however far the caller read.
                	int depth = tagReader.getDepth();
                	this.value = synonyms.readSynonyms(tagReader, () -> tagReader.stepToEndTag(depth));
                    return true;
                }
                case "decompositions":
                {
                	int depth = tagReader.getDepth();
                	this.value = decompositions.readDecompositions(tagReader, () -> tagReader.stepToEndTag(depth));
                    return true;
                }
                default:
                    // Child tags other than synonyms and decompositions yield no dictionary.
                    tagReader.skipTag();
                }
            }
            return false;
		}

		@Override
		public IFtsDictionaryEnumeration<?> nextElement()
		{
			if (!hasMoreElements())
				throw new NoSuchElementException();

			var next = this.value;
			this.value = null;
			return next;
		}
	}

	/**
	 * Reads the older layout, where Dictionary elements hold Synonyms children read by
	 * oldSynonymsReader; the reader must be on the first Dictionary start tag, and the constructor
	 * steps into it.
	 */
	protected class OldDictionaries implements IFtsAllDictionaries
	{

		protected IFtsDictionaryEnumeration<?> value = null;
		protected Enumeration<IXmlReader> tags;
		protected IXmlReader reader;
		protected XmlInputStream xmlStream;

		public OldDictionaries(IXmlReader reader, XmlInputStream xmlStream)
		{
			super();
			this.reader = reader;	
			this.xmlStream = xmlStream;
			reader.stepDown();
			tags = reader.readSiblings();
		}

		@Override
		public void close()
		{
    		this.xmlStream.close();
		}

		@Override
		public boolean hasMoreElements()
		{
			if (this.value != null)
				return true;

            while (this.tags.hasMoreElements())
            {
                var tagReader = this.tags.nextElement();
                switch (tagReader.getTagName())
                {
                case "Synonyms":
                {
                	int depth = tagReader.getDepth();
                	this.value = oldSynonymsReader.readSynonyms(tagReader, () -> tagReader.stepToEndTag(depth));
                    return true;
                }
                default:
                    tagReader.skipTag();
                }
            }
            
            // Move on to the next "Dictionary" element, if any
            do
            {
            	// Once the current Dictionary's children are used up, the reader scans forward to
            	// the next Dictionary start tag; event 1, the end of the document, ends the
            	// enumeration.
            	int ev = this.reader.nextSignificantToken();
            	if (ev == 1)
            		return false;
            }
            while (!this.reader.isStartTag("Dictionary"));
            
			this.reader.stepDown();
			this.tags = this.reader.readSiblings();
			// The recursive call scans the new children and moves on again if none of them is
			// Synonyms, as it does for a Dictionary with no child elements.
			return hasMoreElements();
		}

		@Override
		public IFtsDictionaryEnumeration<?> nextElement()
		{
			if (!hasMoreElements())
				throw new NoSuchElementException();

			var next = this.value;
			this.value = null;
			return next;
		}

	}

	@Override
	public void writeDictionaries(OutputStream stream, MustClose<IFtsAllDictionaries> dicts) throws FtsSerializeException
	{
		writeDocument(stream, (writer) -> writeDictionaries(writer, dicts));
	}
	
	public void writeDictionaries(IXmlWriter writer, MustClose<IFtsAllDictionaries> dicts) throws FtsSerializeException
	{
		try
		{
			writer.startTag("dictionaries");
			// Each dictionary is closed by try-with-resources after it is written; any exception
			// is rethrown unchecked, and dicts is closed whether or not writing succeeds.
			while (dicts.obj.hasMoreElements())
				try (var dict = dicts.obj.nextElement())
				{
					writeDictionary(writer, dict);
				}
			writer.endTag("dictionaries");
		}
		catch (Exception e)
		{
			throw UncheckedError.wrapError(e);
		}
		finally
		{
			dicts.close();
		}
	}
	
	protected void writeDictionary(IXmlWriter writer, IFtsDictionaryEnumeration<?> dict)
	{
		// Dispatch is by runtime type: a dictionary that is neither a synonym nor a decomposition
		// enumeration writes nothing.
		if (dict instanceof IFtsSynonymEnumeration)
			synonyms.writeSynonyms(writer, (IFtsSynonymEnumeration)dict);
		else if (dict instanceof IFtsDecompositionEnumeration)
			decompositions.writeDecompositions(writer, (IFtsDecompositionEnumeration)dict);
	}
}
