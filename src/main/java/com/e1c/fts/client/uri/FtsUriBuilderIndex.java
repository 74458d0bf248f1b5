/*
 * Builds request URIs for index commands such as freeze, put, reindex and remove. Static factories
 * fix the path, setters record an optional removal query and recipient, and appendToUri writes
 * them onto the UriBuilder. removeAll reuses the remove path and chains the inherited database and
 * index setters with the "*" query.
 */
package com.e1c.fts.client.uri;

import com.e1c.base.text.Base64Type;
import com.e1c.core.net.UriBuilder;
import com.e1c.core.text.Base64Text;
import com.e1c.core.text.Str;

public class FtsUriBuilderIndex extends FtsUriBuilderAbstract<FtsUriBuilderIndex>
{
	protected String removeQuery = "";
	protected String recipient = "";
	
	public FtsUriBuilderIndex(String cmdPath)
	{
		super(cmdPath);
	}
	
	public static FtsUriBuilderIndex freeze()
	{
		return new FtsUriBuilderIndex("index/freeze");
	}
	
	public static FtsUriBuilderIndex unfreeze()
	{
		return new FtsUriBuilderIndex("index/unfreeze");
	}
	
	public static FtsUriBuilderIndex putFile()
	{
		return new FtsUriBuilderIndex("index/put/file()");
	}
	
	public static FtsUriBuilderIndex putDocset()
	{
		return new FtsUriBuilderIndex("index/put/docset()");
	}
	
	public static FtsUriBuilderIndex startReindex()
	{
		return new FtsUriBuilderIndex("index/reindex/start()");
	}
	
	public static FtsUriBuilderIndex finishReindex()
	{
		return new FtsUriBuilderIndex("index/reindex/finish()");
	}
	
	public static FtsUriBuilderIndex remove()
	{
		return new FtsUriBuilderIndex("index/remove");
	}
	
	/**
	 * Builder that removes every record of the index ("*" query)
	 */
	public static FtsUriBuilderIndex removeAll(String dbName, String indexName)
	{
		// The inherited dbName and indexName setters return this builder type, so the chain can
		// end with removeQuery.
		return remove().dbName(dbName).indexName(indexName).removeQuery("*");
	}
	
	public FtsUriBuilderIndex removeQuery(String removeQuery)
	{
		// Stored as given; appendToUri skips it whenever Str.isEmpty reports it empty.
		this.removeQuery = removeQuery;
		return this;
	}
	
	public FtsUriBuilderIndex recipient(String recipient)
	{
		this.recipient = recipient;
		return this;
	}
	
	@Override
	protected void appendToUri(UriBuilder builder)
	{
		if(!Str.isEmpty(this.removeQuery))
			builder.addParam("where", this.removeQuery);
		
		// The recipient is sent as a function value encoded with the URL-safe Base64 alphabet
		// rather than as raw text.
		if(!Str.isEmpty(this.recipient))
			builder.addFunction("recipient", Base64Text.encode(recipient, Base64Type.Base64Url));
	}
}
