/*
 * Builds request URIs for the search, fragments and highlight commands. Callers chain setters or
 * fill the lazily created lists returned by indices, attrs and docs. appendToUri emits flags and
 * lists as function segments and query, scope and format as named parameters, skipping each one
 * that is unset. calcTotalLength sums the lengths of the variable-size parts so a caller can
 * estimate the request size before building it.
 */
package com.e1c.fts.client.uri;

import com.e1c.base.collection.Enumerable;
import com.e1c.base.collection.ILineList;
import com.e1c.core.collection.En;
import com.e1c.core.collection.LineList;
import com.e1c.core.net.UriBuilder;
import com.e1c.core.text.Str;
import com.e1c.fts.api.search.DocNum;
import com.e1c.meta.Nullable;

import java.util.Arrays;

/**
 * Search query builder
 */
public class FtsUriBuilderSearch extends FtsUriBuilderAbstract<FtsUriBuilderSearch>
{
	protected boolean regex = false;
	protected boolean inverted = false;
	/**
	 * Boxed so that null means "not sent"; skip(0) and take(0) still emit their functions.
	 */
	protected Integer skip = null;
	protected Integer take = null;
	
	/**
	 * Stays null until indices() or one of the addIndices methods creates it.
	 */
	protected ILineList<String> indices = null;
	/**
	 *  Load attributes
	 */
	public ILineList<String> loadAttrs = null;
	
	/**
	 *  Need titles
	 */
	public Boolean needTitles = null;
	/**
	 *  Doc nums to load
	 */
	public ILineList<DocNum> docNums = null;
	
	protected String query = "";
	protected String format = null;
	protected String scope = "";
	/**
	 * Public, so it can be assigned directly, which bypasses the "?" and "-" mapping done in
	 * locale().
	 */
	public String locale = null;
	
	final protected int IE_MAX_URL_LENGTH = 1900;
	protected int maxTotalLength = 316;

	/**
	 * Ctor
	 * <param name="cmdPath">Path</param>
	 */
	public FtsUriBuilderSearch(String cmdPath)
	{
		super(cmdPath);
	}
	/** 
	 * @return new builder
	 */
	public static FtsUriBuilderSearch search()
	{
		return new FtsUriBuilderSearch("search");
	}
	/**
	 * 
	 * @return new builder
	 */
	public static FtsUriBuilderSearch fragments()
	{
		return new FtsUriBuilderSearch("search/fragments");
	}
	/**
	 * 
	 * @return new builder
	 */
	public static FtsUriBuilderSearch highlight()
	{
		return new FtsUriBuilderSearch("search/highlight");
	}
	/**
	 * 
	 * @param regex need to use regex
	 * @return this object
	 */
	public FtsUriBuilderSearch regex(boolean regex)
	{
		this.regex = regex;
		return this;
	}
	/**
	 * <param name="inverted">need negative</param>
	 * @return this object
	 */
	public FtsUriBuilderSearch inverted(boolean inverted)
	{
		this.inverted = inverted;
		return this;
	}
	/**
	 * 
	 * <param name="locale">locale name; null is sent as "?", empty as "-"</param>
	 * @return this object
	 */
	public FtsUriBuilderSearch locale(String locale)
	{
		// The field starts as null and then sends nothing, whereas locale(null) sends "?" and
		// locale("") sends "-", so an explicit empty or absent locale is distinguishable from
		// never setting one.
		if(locale == null)
			this.locale = "?";
		else if(locale.isEmpty())
			this.locale = "-";
		else
			this.locale = locale;
		
		return this;
	}
	
	public ILineList<String> indices()
	{
		// Lazy creation lets every add method call this accessor without a null check of its own.
		if(indices == null)
			indices = new LineList<String>();
		
		return indices;
	}
	/**
	 * 
	 * <param name="names">names of indices</param>
	 * @return this object
	 */
	public FtsUriBuilderSearch addIndices(@Nullable Iterable<String> names)
	{
		if(names != null)
			En.addAll(indices(), names);
		
		return this;
	}
	/**
	 * 
	 * <param name="names">names of indices</param>
	 * @return this
	 */
	public FtsUriBuilderSearch addIndices(@Nullable Enumerable<String> names)
	{
		if(names != null)
			En.addAll(indices(), names);
		
		return this;
	}
	/**
	 * 
	 * <param name="names">names of indices</param>
	 * @return this
	 */
	public FtsUriBuilderSearch addIndices(@Nullable String... names)
	{
		// A null array is ignored; null elements inside it are added and count as zero length in
		// calcTotalLength.
		if(names != null)
			indices().addAll(Arrays.asList(names));
		
		return this;
	}
	/**
	 * 
	 * @return attributes list
	 */
	public ILineList<String> attrs()
	{
		if(this.loadAttrs == null)
			this.loadAttrs = new LineList<String>();
		
		return this.loadAttrs;
	}
	/**
	 * 
	 * <param name="value">need titles</param>
	 * @return this
	 */
	public FtsUriBuilderSearch needTitles(Boolean value)
	{
		this.needTitles = value;
		return this;
	}
	/**
	 * 
	 * @return doc nums list
	 */
	public ILineList<DocNum> docs()
	{
		if(docNums == null)
			docNums = new LineList<DocNum>();
		
		return docNums;
	}
	/**
	 * 
	 * <param name="docNums">docs</param>
	 * @return this
	 */
	public FtsUriBuilderSearch addDocNums(@Nullable DocNum... docNums)
	{
		// A null array is ignored; the given numbers are appended after any already present.
		if(docNums != null)
			this.docs().addAll(docNums);
		
		return this;
	}
	/**
	 * 
	 * <param name="docCollection">docs enumerable</param>
	 * @return this
	 */
	public FtsUriBuilderSearch addDocNums(@Nullable Enumerable<DocNum> docCollection)
	{
		if(docCollection != null)
			En.addAll(this.docs(), docCollection);
		
		return this;
	}
	/**
	 * Add list of attributes to load
	 * <param name="loadAttrs">Attributes</param>
	 * @return this object
	 */
	public FtsUriBuilderSearch addAttrs(@Nullable String... loadAttrs)
	{
		if(loadAttrs != null)
			attrs().addAll(Arrays.asList(loadAttrs));
		
		return this;
	}
	/**
	 * Add list of attributes to load
	 * <param name="loadAttrs">Attributes</param>
	 * @return this object
	 */
	public FtsUriBuilderSearch addAttrs(@Nullable Enumerable<String> loadAttrs)
	{
		if(loadAttrs != null)
			En.addAll(attrs(), loadAttrs);
		
		return this;
	}
	/**
	 * Add list of attributes to load
	 * <param name="loadAttrs">Attributes</param>
	 * @return this object
	 */
	public FtsUriBuilderSearch addAttrs(@Nullable Iterable<String> loadAttrs)
	{
		if(loadAttrs != null)
			En.addAll(attrs(), loadAttrs);
		
		return this;
	}
	/**
	 * 
	 * <param name="skip">Skip docs count</param>
	 * @return this object
	 */
	public FtsUriBuilderSearch skip(int skip)
	{
		this.skip = skip;
		return this;
	}
	/**
	 * 
	 * <param name="take">Read docs count</param>
	 * @return this object
	 */
	public FtsUriBuilderSearch take(int take)
	{
		this.take = take;
		return this;
	}
	/**
	 * 
	 * <param name="query">Query string</param>
	 * @return this object
	 */
	public FtsUriBuilderSearch query(String query)
	{
		// Query and scope are normalized to "", so later length checks never see null; format
		// keeps null, which leaves it out, while an empty format is still sent.
		this.query = query != null ? query : "";
		return this;
	}
	/**
	 * 
	 * <param name="format">Format string</param>
	 * @return this object
	 */
	public FtsUriBuilderSearch format(String format)
	{
		this.format = format;
		return this;
	}
	/**
	 * 
	 * <param name="scope">Scope string</param>
	 * @return this object
	 */
	public FtsUriBuilderSearch scope(String scope)
	{
		this.scope = scope != null ? scope : "";
		return this;
	}
	/**
	 * 
	 * @return summed length of indices, attributes, query, scope and doc nums
	 */
	public int calcTotalLength()
	{
		// Example: indices ["docs"], query "cat" and one DocNum with iReader 2 and docNum 150 give
		// 4 + 3 + 1 + 3 = 11. Parameter names and separators are not counted.
		int total = 0;
		if(En.isNotEmpty(indices))
			for(String s : indices)
				total += (s != null ? s : "").length();
		
		if(En.isNotEmpty(loadAttrs))
			for(String s : loadAttrs)
				total += (s != null ? s : "").length();
		
		if(Str.isNotEmpty(query))
			total += query.length();
		
		if(Str.isNotEmpty(scope))
			total += scope.length();
		
		if(docNums != null && docNums.size() > 0)
			for(DocNum n : docNums)
			{
				// Each doc number adds the decimal digit counts of both parts, including a minus
				// sign for negative values.
				total += Integer.toString(n.iReader).length();
				total += Integer.toString(n.docNum).length();
			}
		
		return total;
	}
	
	@Override protected void appendToUri(UriBuilder builder)
	{
		if(this.inverted)
		{
			builder.addFunction("invert");
		}
		if(this.regex)
		{
			builder.addFunction("regex");
		}
		if(En.isNotEmpty(indices))
		{
			builder.addFunction("indices", indices);
		}
		if(En.isNotEmpty(loadAttrs))
		{
			builder.addFunction("load", loadAttrs);
		}
		if(needTitles != null)
		{
			// TRUE sends titles=1 and FALSE sends titles=0; null leaves the function out.
			builder.addFunction("titles", needTitles ? "1" : "0");
		}
		
		//Getting docs
		if(En.isNotEmpty(docNums))
		{
			// Each DocNum becomes "iReader,docNum", for example "2,150", and the whole mapped list
			// goes into one docs function.
			builder.addFunction("docs", docNums.map(n -> n.iReader + "," + n.docNum));
		}
		if(skip != null)
		{
			builder.addFunction("skip", skip.toString());
		}
		if(take != null)
		{
			builder.addFunction("take", take.toString());
		}
		//Locale
		if(Str.isNotEmpty(locale))
		{
			// Only a non-empty locale is sent; through locale() an empty argument has already
			// become "-", but a direct empty assignment is skipped here.
			builder.addFunction("locale", locale);
		}
		//Query
		if(Str.isNotEmpty(query))
		{
			builder.addParam("query", query);
		}
		//Scope
		if(Str.isNotEmpty(scope))
		{
			builder.addParam("scope", scope);
		}
		//Format
		if(format != null)
		{
			// Unlike query and scope, the format is checked only for null, so an empty format
			// still produces a format parameter.
			builder.addParam("format", format);
		}
	}
}
