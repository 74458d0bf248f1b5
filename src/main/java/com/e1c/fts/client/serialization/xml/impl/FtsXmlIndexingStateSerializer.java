/*
 * Stores an array of committed points as XML: a "points" root with a count attribute and one "p"
 * child per point. Each point's indexed point and commit time are written and read as text
 * attributes. The protected converter fields do the conversion, and a subclass may replace them.
 * Reading and writing must use matching formats for a point to round-trip.
 */
package com.e1c.fts.client.serialization.xml.impl;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.time.IDateTime;
import com.e1c.fts.api.changes.FtsCommittedPoint;
import com.e1c.fts.api.exception.FtsDeserializeException;
import com.e1c.fts.api.exception.FtsSerializeException;
import com.e1c.fts.api.serialization.IFtsIndexingStateReader;
import com.e1c.fts.api.serialization.IFtsIndexingStateWriter;
import com.e1c.fts.client.convert.ConvertersForIndexingState;
import com.e1c.xml.IXmlReader;
import com.e1c.xml.IXmlWriter;
import com.e1c.xml.XmlInputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FtsXmlIndexingStateSerializer
	extends FtsXmlBase
	implements IFtsIndexingStateWriter, IFtsIndexingStateReader
{
	protected IDirectConvert<IDateTime, String> dateTimeToText
		= ConvertersForIndexingState.DateTimeToText;

	protected IDirectConvert<String, IDateTime> dateTimeFromText
		= ConvertersForIndexingState.DateTimeFromText;

	//#region read

	public FtsCommittedPoint readCommittedPoint(IXmlReader reader) {
		// Both attributes are taken as text first, then converted. A conversion failure reaches
		// the stream-based reader, which wraps it in FtsDeserializeException.
		String ip = reader.getAttr("indexedPoint");
		String ct = reader.getAttr("commitTime");

		IDateTime indexedPoint = dateTimeFromText.convert(ip);
		IDateTime commitTime = dateTimeFromText.convert(ct);

		return new FtsCommittedPoint(indexedPoint, commitTime);
	}

	@Override
	public FtsCommittedPoint[] readCommittedPoints(InputStream stream)
			throws FtsDeserializeException
	{
		XmlInputStream xml = new XmlInputStream(stream);
		try {
			List<FtsCommittedPoint> points = readCommittedPoints(xml);
			// The array is sized to the list, so toArray fills it in place.
			return points.toArray(new FtsCommittedPoint[points.size()]);
		}
		catch (FtsDeserializeException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new FtsDeserializeException(null, ex);
		}
	}

	public List<FtsCommittedPoint> readCommittedPoints(XmlInputStream xml) {
		IXmlReader reader = xml.getReader();

		ensureStartTag(reader, "points", 1);
		reader.stepDown();

		List<FtsCommittedPoint> result = new ArrayList<>();
		// Every child of points is read as a point whatever its tag name. The count attribute is
		// not consulted.
		reader.readSiblings(r -> {
			FtsCommittedPoint point = readCommittedPoint(r);
			result.add(point);
		});

		return result;
	}

	//#endregion

	//#region write

	@Override
	public void writeCommittedPoints(OutputStream stream, FtsCommittedPoint[] points)
			throws FtsSerializeException
	{
		writeDocument(stream, xml -> writeCommittedPoints(xml, points));
	}

	public void writeCommittedPoint(IXmlWriter xml, FtsCommittedPoint point) {
		xml.startTag("p");

		String indexedPoint = dateTimeToText.convert(point.indexedPoint);
		String commitTime = dateTimeToText.convert(point.commitTime);

		xml.writeAttr("indexedPoint", indexedPoint);
		xml.writeAttr("commitTime", commitTime);

		xml.endTag("p");
	}

	public void writeCommittedPoints(IXmlWriter xml, FtsCommittedPoint[] points) {
		xml.startTag("points");
		// count is informational; readCommittedPoints ignores it.
		xml.writeAttr("count", points.length);

		for (FtsCommittedPoint p : points) {
			writeCommittedPoint(xml, p);
		}

		xml.endTag("points");
	}

	//#endregion

}
