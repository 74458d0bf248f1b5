/*
 * Bundles one XML serializer for each kind of full-text-search message and hands them out through
 * the IFtsReaders and IFtsWriters accessors. The constructor builds every serializer once. The
 * result, docset and dictionaries serializers receive shared helpers, and the getters then return
 * the fields as they are. For each kind, the same object serves as both reader and writer. A few
 * objects serve several interfaces: the docset serializer covers schema, docset and document
 * removal, and the db-state serializer covers db state and db params. Every caller of one
 * FtsXmlSerializer therefore shares the same serializer instances.
 */
package com.e1c.fts.client.serialization.xml;

import com.e1c.base.convert.INeedTextConvert;
import com.e1c.fts.api.serialization.IFtsChangeLogReader;
import com.e1c.fts.api.serialization.IFtsChangeLogWriter;
import com.e1c.fts.api.serialization.IFtsDbParamsReader;
import com.e1c.fts.api.serialization.IFtsDbParamsWriter;
import com.e1c.fts.api.serialization.IFtsDbStateReader;
import com.e1c.fts.api.serialization.IFtsDbStateWriter;
import com.e1c.fts.api.serialization.IFtsDictionariesReader;
import com.e1c.fts.api.serialization.IFtsDictionariesWriter;
import com.e1c.fts.api.serialization.IFtsDocSchemaReader;
import com.e1c.fts.api.serialization.IFtsDocSchemaWriter;
import com.e1c.fts.api.serialization.IFtsDocsRemoveReader;
import com.e1c.fts.api.serialization.IFtsDocsRemoveWriter;
import com.e1c.fts.api.serialization.IFtsDocsetReader;
import com.e1c.fts.api.serialization.IFtsDocsetWriter;
import com.e1c.fts.api.serialization.IFtsErrorInfoReader;
import com.e1c.fts.api.serialization.IFtsErrorInfoWriter;
import com.e1c.fts.api.serialization.IFtsFragmentsQueryReader;
import com.e1c.fts.api.serialization.IFtsFragmentsQueryWriter;
import com.e1c.fts.api.serialization.IFtsHighFreqTermsReader;
import com.e1c.fts.api.serialization.IFtsHighFreqTermsWriter;
import com.e1c.fts.api.serialization.IFtsIndexingStateReader;
import com.e1c.fts.api.serialization.IFtsIndexingStateWriter;
import com.e1c.fts.api.serialization.IFtsReaders;
import com.e1c.fts.api.serialization.IFtsRemoteCacheReader;
import com.e1c.fts.api.serialization.IFtsRemoteCacheWriter;
import com.e1c.fts.api.serialization.IFtsResultReader;
import com.e1c.fts.api.serialization.IFtsResultWriter;
import com.e1c.fts.api.serialization.IFtsSearchQueryReader;
import com.e1c.fts.api.serialization.IFtsSearchQueryWriter;
import com.e1c.fts.api.serialization.IFtsShortLongNamesDictReader;
import com.e1c.fts.api.serialization.IFtsShortLongNamesDictWriter;
import com.e1c.fts.api.serialization.IFtsSynonymsReader;
import com.e1c.fts.api.serialization.IFtsSynonymsWriter;
import com.e1c.fts.api.serialization.IFtsTextHighlightReader;
import com.e1c.fts.api.serialization.IFtsTextHighlightWriter;
import com.e1c.fts.api.serialization.IFtsWriters;
import com.e1c.fts.client.convert.FtsAttrToXmlTextConverter;
import com.e1c.fts.client.convert.FtsXmlConverters;
import com.e1c.fts.client.convert.XmlTextToFtsAttrConverter;
import com.e1c.fts.client.serialization.xml.impl.FtsXmlChangeLogSerializer;
import com.e1c.fts.client.serialization.xml.impl.FtsXmlDbStateSerializer;
import com.e1c.fts.client.serialization.xml.impl.FtsXmlDecompositionsSerializer;
import com.e1c.fts.client.serialization.xml.impl.FtsXmlDictionariesSerializer;
import com.e1c.fts.client.serialization.xml.impl.FtsXmlDocsetSerializer;
import com.e1c.fts.client.serialization.xml.impl.FtsXmlErrorInfoSerializer;
import com.e1c.fts.client.serialization.xml.impl.FtsXmlFragmentsQuerySerializer;
import com.e1c.fts.client.serialization.xml.impl.FtsXmlHighFreqTermsSerializer;
import com.e1c.fts.client.serialization.xml.impl.FtsXmlIndexingStateSerializer;
import com.e1c.fts.client.serialization.xml.impl.FtsXmlRemoteCacheSerializer;
import com.e1c.fts.client.serialization.xml.impl.FtsXmlSearchQuerySerializer;
import com.e1c.fts.client.serialization.xml.impl.FtsXmlSearchResultsSerializer;
import com.e1c.fts.client.serialization.xml.impl.FtsXmlShortLongNamesSerializer;
import com.e1c.fts.client.serialization.xml.impl.FtsXmlSynonymsSerializer;
import com.e1c.fts.client.serialization.xml.impl.FtsXmlTextHighlightSerializer;
import com.e1c.meta.Stateless;

@Stateless
public class FtsXmlSerializer implements IFtsReaders, IFtsWriters {
	/**
	 * One instance backs six accessors: the doc schema, docset and docs-remove readers and
	 * writers.
	 */
	protected final FtsXmlDocsetSerializer docsetSerializer;
	
	protected final FtsXmlSearchQuerySerializer searchQuerySerializer;
	protected final FtsXmlFragmentsQuerySerializer fragmentsQuerySerializer;
	
	/**
	 * Returned by both getResultReader and getResultWriter, and built with both attribute
	 * converters.
	 */
	protected final FtsXmlSearchResultsSerializer resultSerializer;

	protected final FtsXmlChangeLogSerializer changeLogSerializer;
	protected final FtsXmlIndexingStateSerializer indexingStateSerializer;
	
	protected final FtsXmlErrorInfoSerializer errorInfoSerializer;
	/**
	 * Field initializers run before the constructor body, so this converter set already exists
	 * when the constructor passes it to both attribute converters, and the two share this one
	 * instance.
	 */
	protected final INeedTextConvert xmlConverters = new FtsXmlConverters();
	
	protected final FtsXmlHighFreqTermsSerializer highFreqTermsSerializer;
	
	/**
	 * One instance backs four accessors: the db state and db params readers and writers.
	 */
	protected final FtsXmlDbStateSerializer dbStateSerializer;
	protected final FtsXmlSynonymsSerializer synonymsSerializer;
	protected final FtsXmlDictionariesSerializer dictionariesSerializer;
	protected final FtsXmlRemoteCacheSerializer remoteCacheSerializer;
	protected final FtsXmlShortLongNamesSerializer shortLongNamesSerializer;
	protected final FtsXmlTextHighlightSerializer textHighlightSerializer;
	
	public FtsXmlSerializer() {
		// These two converters are local and go only to the result and docset serializers; no
		// getter exposes them.
		final XmlTextToFtsAttrConverter textToAttr = new XmlTextToFtsAttrConverter(xmlConverters);
		final FtsAttrToXmlTextConverter attrToText = new FtsAttrToXmlTextConverter(xmlConverters);

		// Passed only to the dictionaries serializer; no getter returns it.
		final FtsXmlDecompositionsSerializer decompositions = new FtsXmlDecompositionsSerializer();

		this.resultSerializer = new FtsXmlSearchResultsSerializer(textToAttr, attrToText);

		this.docsetSerializer = new FtsXmlDocsetSerializer(textToAttr, attrToText);

		this.dbStateSerializer = new FtsXmlDbStateSerializer();
		this.synonymsSerializer = new FtsXmlSynonymsSerializer();

		this.errorInfoSerializer = new FtsXmlErrorInfoSerializer();
		this.changeLogSerializer = new FtsXmlChangeLogSerializer();
		this.searchQuerySerializer = new FtsXmlSearchQuerySerializer();
		
		this.remoteCacheSerializer = new FtsXmlRemoteCacheSerializer();

		// Must come after synonymsSerializer is assigned, because the dictionaries serializer
		// receives that same instance, which getSynonymsReader and getSynonymsWriter also return.
		this.dictionariesSerializer = new FtsXmlDictionariesSerializer(synonymsSerializer, decompositions);

		indexingStateSerializer = new FtsXmlIndexingStateSerializer();
		this.highFreqTermsSerializer = new FtsXmlHighFreqTermsSerializer();
		this.textHighlightSerializer = new FtsXmlTextHighlightSerializer();
		this.fragmentsQuerySerializer = new FtsXmlFragmentsQuerySerializer();

		this.shortLongNamesSerializer = new FtsXmlShortLongNamesSerializer();
	}
	
	// IFtsReaders
	@Override
	public IFtsResultReader getResultReader() {
		// Reader getters create nothing and return the constructor-built field, so repeated calls
		// give the same object.
		return resultSerializer;
	}

	public IFtsDocSchemaReader getDocSchemaReader() {
		// Same object as getDocsetReader and getDocsRemoveReader.
		return docsetSerializer;
	}
	
	public IFtsDocsetReader getDocsetReader() {
		return docsetSerializer;
	}
	
	public IFtsDocsRemoveReader getDocsRemoveReader() {
		return docsetSerializer;
	}
	
	public IFtsFragmentsQueryReader getFragmentsQueryReader() {
		return fragmentsQuerySerializer;
	}
	
	public IFtsSearchQueryReader getSearchQueryReader() {
		return searchQuerySerializer;
	}
	
	@Override
	public IFtsChangeLogReader getChangeLogReader() {
		return changeLogSerializer;
	}
	
	@Override
	public IFtsIndexingStateReader getIndexingStateReader() {
		return indexingStateSerializer;
	}
	
	public IFtsErrorInfoReader getErrorInfoReader() {
		return errorInfoSerializer;
	}
	
	@Override
	public IFtsHighFreqTermsReader getHighFreqTermsReader() {
		return highFreqTermsSerializer;
	}

	@Override
	public IFtsDbStateReader getDbStateReader() {
		// Same object as getDbParamsReader.
		return dbStateSerializer;
	}
	
	@Override
	public IFtsDbParamsReader getDbParamsReader() {
		return dbStateSerializer;
	}
	
	
	@Override
	public IFtsSynonymsReader getSynonymsReader() {
		// The same instance was handed to the dictionaries serializer in the constructor.
		return synonymsSerializer;
	}

	public IFtsDictionariesReader getDictionariesReader() {
		return dictionariesSerializer;
	}

	@Override
	public IFtsRemoteCacheReader getRemoteCacheReader() {
		return remoteCacheSerializer;
	}

	@Override
	public IFtsShortLongNamesDictReader getShortLongNamesDictReader() {
		return shortLongNamesSerializer;
	}

	@Override
	public IFtsTextHighlightReader getTextHighlightReader() {
		return textHighlightSerializer;
	}

	// IFtsWriters
	public IFtsResultWriter getResultWriter() {
		// Each writer getter returns the same field as its reader counterpart, so one object both
		// reads and writes its kind.
		return resultSerializer;
	}
	
	public IFtsDocSchemaWriter getDocSchemaWriter() {
		// Same object as getDocsetWriter and getDocsRemoveWriter.
		return docsetSerializer;
	}
	
	@Override
	public IFtsDocsetWriter getDocsetWriter() {
		return docsetSerializer;
	}
	
	public IFtsDocsRemoveWriter getDocsRemoveWriter() {
		return docsetSerializer;
	}
	
	@Override
	public IFtsFragmentsQueryWriter getFragmentsQueryWriter() {
		return fragmentsQuerySerializer;
	}
	
	@Override
	public IFtsSearchQueryWriter getSearchQueryWriter() {
		return searchQuerySerializer;
	}
	
	@Override
	public IFtsChangeLogWriter getChangeLogWriter() {
		return changeLogSerializer;
	}
	
	public IFtsIndexingStateWriter getIndexingStateWriter() {
		return indexingStateSerializer;
	}
	
	public IFtsErrorInfoWriter getErrorInfoWriter() {
		return errorInfoSerializer;
	}
	
	public IFtsHighFreqTermsWriter getHighFreqTermsWriter() {
		return highFreqTermsSerializer;
	}
	
	public IFtsDbStateWriter getDbStateWriter() {
		// Same object as getDbParamsWriter.
		return dbStateSerializer;
	}
	
	public IFtsDbParamsWriter getDbParamsWriter() {
		return dbStateSerializer;
	}

	@Override
	public IFtsSynonymsWriter getSynonymsWriter() {
		return synonymsSerializer;
	}
	
	@Override
	public IFtsDictionariesWriter getDictionariesWriter() {
		// This serializer was built with the synonyms serializer and the decompositions helper.
		return dictionariesSerializer;
	}
	
	@Override
	public IFtsRemoteCacheWriter getRemoteCacheWriter() {
		return remoteCacheSerializer;
	}

	@Override
	public IFtsShortLongNamesDictWriter getShortLongNamesDictWriter() {
		return shortLongNamesSerializer;
	}

	@Override
	public IFtsTextHighlightWriter getTextHighlightWriter() {
		return textHighlightSerializer;
	}

}
