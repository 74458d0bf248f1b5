/*
 * Builds request URIs for indexing-state queries. Each factory picks a path under
 * "indexing/state", and the commit-point and last-committed-points factories store their argument
 * at once. appendToUri then writes a commitPoint function, turned into text by the shared
 * converter, and a count function. Both fields are nullable, and null leaves the function out, so
 * recordCount sends neither.
 */
package com.e1c.fts.client.uri;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.time.IDateTime;
import com.e1c.core.net.UriBuilder;
import com.e1c.fts.client.convert.ConvertersForIndexingState;

public class FtsUriBuilderIndexingState extends FtsUriBuilderAbstract<FtsUriBuilderIndexingState>
{
	/**
	 * Null unless set; a non-null value is sent as the text produced by dateTimeToText.
	 */
	protected IDateTime commitPoint;
	/**
	 * Boxed so that null can mean "not set"; setting 0 still sends count=0.
	 */
	protected Integer countLastCommittedPoints;
	
	protected FtsUriBuilderIndexingState(String cmdPath)
	{
		super(cmdPath);
	}
	
	public static FtsUriBuilderIndexingState lastCommittedPoints(int cnt)
	{
		FtsUriBuilderIndexingState qb = new FtsUriBuilderIndexingState("indexing/state/last-committed-points");
		// The setter returns the same instance, so this returns the new builder itself.
		return qb.setCountLastCommittedPoints(cnt);
	}
	
	public static FtsUriBuilderIndexingState recordCount()
	{
		return new FtsUriBuilderIndexingState("indexing/state/record-count");
	}
	
	public static FtsUriBuilderIndexingState commitPoint(IDateTime commitPoint)
	{
		FtsUriBuilderIndexingState qb = new FtsUriBuilderIndexingState("indexing/state/commit-point");
		qb.setCommitPoint(commitPoint);
		return qb;
	}
	
	/**
	 * Converter from text to date-time.
	 */
	public IDirectConvert<String, IDateTime> dateTimeFromText()
	{
		return ConvertersForIndexingState.DateTimeFromText;
	}
	/**
	 * Converter from date-time to text.
	 */
	public IDirectConvert<IDateTime, String> dateTimeToText()
	{
		return ConvertersForIndexingState.DateTimeToText;
	}
	/**
	 * <param name="commitPoint">commit point</param>
	 */
	public FtsUriBuilderIndexingState setCommitPoint(IDateTime commitPoint)
	{
		this.commitPoint = commitPoint;
		return this;
	}
	/**
	 * <param name="cnt">count</param>
	 */
	public FtsUriBuilderIndexingState setCountLastCommittedPoints(int cnt)
	{
		this.countLastCommittedPoints = cnt;
		return this;
	}
	
	@Override protected void appendToUri(UriBuilder builder)
	{
		if(commitPoint != null)
		{
			// The converter is obtained through the public, overridable dateTimeToText method
			// rather than the constant, so a subclass overriding it changes the text sent here.
			builder.addFunction("commitPoint", dateTimeToText().convert(commitPoint));
		}
		if(countLastCommittedPoints != null)
		{
			builder.addFunction("count", countLastCommittedPoints.toString());
		}
	}
}
