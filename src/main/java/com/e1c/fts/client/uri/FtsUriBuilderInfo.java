/*
 * Builds request URIs for informational commands such as ping, registration and index checks,
 * database parameters and state, and high-frequency terms. The factories choose the path, and the
 * setters store a term count, a field name and an fsync flag. appendToUri adds each of these only
 * when it differs from its default, so a fresh builder adds none of them.
 */
package com.e1c.fts.client.uri;

import com.e1c.core.net.UriBuilder;
import com.e1c.core.text.Str;

public class FtsUriBuilderInfo extends FtsUriBuilderAbstract<FtsUriBuilderInfo>
{
	/**
	 * Zero or a negative count means no "terms" function is sent.
	 */
	protected int numTerms = 0;
	protected String fieldName = null;
	/**
	 * When true, appendToUri adds a bare "fsync" function with no value.
	 */
	protected boolean fsync = false;
	
	protected FtsUriBuilderInfo(String cmdPath)
	{
		super(cmdPath);
	}
	/**
	 * Ping builder
	 */
	public static FtsUriBuilderInfo ping()
	{
		return new FtsUriBuilderInfo("info/ping");
	}
	/**
	 * IsDbRegistered builder
	 */
	public static FtsUriBuilderInfo isDbRegistered()
	{
		return new FtsUriBuilderInfo("info/is-registered");
	}
	/**
	 * IsIndexExists builder
	 */
	public static FtsUriBuilderInfo isIndexExists()
	{
		return new FtsUriBuilderInfo("info/is-index-exists");
	}
	/**
	 * DbParams builder
	 */
	public static FtsUriBuilderInfo dbParams()
	{
		return new FtsUriBuilderInfo("info/db-params");
	}
	/**
	 * DbState builder
	 */
	public static FtsUriBuilderInfo dbState()
	{
		return new FtsUriBuilderInfo("info/db-state");
	}
	/**
	 * HighFreqTerms builder
	 */
	public static FtsUriBuilderInfo highFreqTerms()
	{
		return new FtsUriBuilderInfo("info/high-freq-terms");
	}
	/**
	 * Set number of terms
	 */
	public FtsUriBuilderInfo setNumTerms(int terms)
	{
		this.numTerms = terms;
		return this;
	}
	
	public FtsUriBuilderInfo setFieldName(String field)
	{
		fieldName = field;
		return this;
	}
	
	public FtsUriBuilderInfo setFSync(boolean fsync)
	{
		this.fsync = fsync;
		return this;
	}
	/**
	 * Append to URI
	 */
	@Override protected void appendToUri(UriBuilder builder)
	{
		if(numTerms > 0)
		{
			// For example, setNumTerms(20) yields the function terms=20.
			builder.addFunction("terms", "" + numTerms);
		}
		// The field name starts as null and is sent only when Str.isNotEmpty accepts it.
		if(Str.isNotEmpty(fieldName))
		{
			builder.addFunction("field", fieldName);
		}
		if(fsync)
		{
			builder.addFunction("fsync");
		}
	}
}
