/*
 * Supplies URI builders for the short-long-names commands under "change-log/short-long-names".
 * Each static factory only fixes the command path. The class declares no fields and no appendToUri
 * of its own, so everything beyond the path comes from the inherited builder.
 */
package com.e1c.fts.client.uri;

/**
 * URI builder for short long names
 */
public class FtsUriBuilderShortLongNames extends FtsUriBuilderAbstract<FtsUriBuilderShortLongNames>
{
	/**
	 * Ctor
	 * <param name="cmdPath">Command path</param>
	 */
	public FtsUriBuilderShortLongNames(String cmdPath)
	{
		// The constructor is public, so paths other than the four below can also be used.
		super(cmdPath);
	}
	/**
	 * Save short long names
	 */
	public static FtsUriBuilderShortLongNames save()
	{
		return new FtsUriBuilderShortLongNames("change-log/short-long-names/save");
	}
	/**
	 * Read short long names
	 */
	public static FtsUriBuilderShortLongNames read()
	{
		return new FtsUriBuilderShortLongNames("change-log/short-long-names/read");
	}
	/**
	 * Header
	 */
	public static FtsUriBuilderShortLongNames header()
	{
		return new FtsUriBuilderShortLongNames("change-log/short-long-names/header");
	}
	/**
	 * Add
	 */
	public static FtsUriBuilderShortLongNames add()
	{
		return new FtsUriBuilderShortLongNames("change-log/short-long-names/add");
	}
}
