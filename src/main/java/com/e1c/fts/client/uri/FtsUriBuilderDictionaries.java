/*
 * Builds request URIs for synonym-dictionary commands. Each static factory fixes a command path
 * under "dictionaries/synonyms", and the chained setters record an optional dictionary type and
 * synonym. appendToUri then adds these two values to the UriBuilder only when they are non-empty.
 */
package com.e1c.fts.client.uri;

import com.e1c.core.net.UriBuilder;
import com.e1c.fts.api.dictionaries.FtsSynonymDictionaryType;

import java.util.Objects;

public class FtsUriBuilderDictionaries extends FtsUriBuilderAbstract<FtsUriBuilderDictionaries>
{
	/**
	 * Stays "" until type() receives Dynamic or Static; any other argument, including null, leaves
	 * the current value unchanged.
	 */
	protected String type = "";
	protected String synonym = "";
	
	public FtsUriBuilderDictionaries(String cmdPath)
	{
		super(cmdPath);
	}
	
	public static FtsUriBuilderDictionaries replaceSynonyms()
	{
		return new FtsUriBuilderDictionaries("dictionaries/synonyms/replace");
	}
	
	public static FtsUriBuilderDictionaries mergeSynonyms()
	{
		return new FtsUriBuilderDictionaries("dictionaries/synonyms/merge");
	}
	
	public static FtsUriBuilderDictionaries findSynonyms()
	{
		return new FtsUriBuilderDictionaries("dictionaries/synonyms/find");
	}
	
	public static FtsUriBuilderDictionaries readSynonyms()
	{
		return new FtsUriBuilderDictionaries("dictionaries/synonyms/read");
	}
	
	public static FtsUriBuilderDictionaries hasSynonyms()
	{
		return new FtsUriBuilderDictionaries("dictionaries/synonyms/exists");
	}
	
	public FtsUriBuilderDictionaries type(FtsSynonymDictionaryType type)
	{
		if(type == FtsSynonymDictionaryType.Dynamic)
			this.type = "dynamic";
		else if(type == FtsSynonymDictionaryType.Static)
			this.type = "static";
		
		return this;
	}
	
	public FtsUriBuilderDictionaries synonym(String synonym)
	{
		// Null is rejected here with a NullPointerException, while an empty string is accepted and
		// simply left out of the URI.
		this.synonym = Objects.requireNonNull(synonym);
		return this;
	}
	
	@Override
	protected void appendToUri(UriBuilder builder)
	{
		// The type goes out as a function segment and the synonym as a named parameter; for
		// Dynamic and "abc" the builder receives function type=dynamic and parameter synonym=abc.
		if(!this.type.isEmpty())
			builder.addFunction("type", this.type);
		
		if(!this.synonym.isEmpty())
			builder.addParam("synonym", this.synonym);
	}
}
