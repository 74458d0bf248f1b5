/*
 * Reads and writes a dictionary of short and long name pairs as XML. The shortLongNamesDict root
 * carries version, count and descr attributes and holds one child element per pair. Reading the
 * header parses only the root's attributes. Writing a header emits a root with version and descr
 * but no pairs.
 */
package com.e1c.fts.client.serialization.xml.impl;

import com.e1c.base.BoxedValue;
import com.e1c.fts.api.changes.FtsShortLongNamePair;
import com.e1c.fts.api.changes.FtsShortLongNamesDict;
import com.e1c.fts.api.changes.FtsShortLongNamesHeader;
import com.e1c.fts.api.exception.FtsDeserializeException;
import com.e1c.fts.api.exception.FtsSerializeException;
import com.e1c.fts.api.serialization.IFtsShortLongNamesDictReader;
import com.e1c.fts.api.serialization.IFtsShortLongNamesDictWriter;
import com.e1c.xml.IXmlReader;
import com.e1c.xml.IXmlWriter;
import com.e1c.xml.XmlInputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FtsXmlShortLongNamesSerializer extends FtsXmlBase
  implements IFtsShortLongNamesDictWriter, IFtsShortLongNamesDictReader {

  @Override
  public FtsShortLongNamesDict readShortLongNamesDict(InputStream stream)
    throws FtsDeserializeException {
    XmlInputStream xml = new XmlInputStream(stream);
    try {
      return readShortLongNamesDict(xml.getReader());
    } catch (FtsDeserializeException ex) {
      // Deserialize errors pass through unchanged, and any other failure is wrapped with no
      // message, so callers see a single checked exception type.
      throw ex;
    } catch (Exception ex) {
      throw new FtsDeserializeException(null, ex);
    }
  }

  @Override
  public FtsShortLongNamesHeader readShortLongNamesHeader(InputStream stream)
    throws FtsDeserializeException {
    XmlInputStream xml = new XmlInputStream(stream);
    try {
      ensureStartTag(xml.getReader(), "shortLongNamesDict", 1);
      // version is required and read through getIntAttr, while a missing descr becomes an empty
      // string.
      int version = xml.getReader().getIntAttr("version");
      String descr = xml.getReader().tryGetAttr("descr", "");
      return new FtsShortLongNamesHeader(version, descr);
    } catch (FtsDeserializeException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new FtsDeserializeException(null, ex);
    }
  }

  public FtsShortLongNamesDict readShortLongNamesDict(IXmlReader reader)
    throws FtsDeserializeException {
    ensureStartTag(reader, "shortLongNamesDict", 1);

    String descr = reader.tryGetAttr("descr", "");
    int version = reader.getIntAttr("version");
    // count serves only as a capacity hint. It defaults to 32 when absent, and the list is
    // presized to the value clamped to 0..32, so a count of 1000 gives 32 and -5 gives 0.
    // Integer.decode also accepts hex such as 0x20.
    int count = Integer.decode(reader.tryGetAttr("count", "32"));

    reader.stepDown();

    List<FtsShortLongNamePair> list = new ArrayList<>(Math.max(0, Math.min(count, 32)));
    // Every child is read as a pair, whatever its tag name.
    reader.readSiblings(r -> {
      FtsShortLongNamePair pair = readShortLongNamePair(r);
      list.add(pair);
    });

    return new FtsShortLongNamesDict(list, version, descr);
  }

  public FtsShortLongNamePair readShortLongNamePair(IXmlReader reader) {
    // Boxes let the attribute callback assign the values; a missing attribute keeps its
    // empty-string default, and unknown attributes are ignored.
    BoxedValue<String> shortName = BoxedValue.of("");
    BoxedValue<String> longName = BoxedValue.of("");
    BoxedValue<String> descr = BoxedValue.of("");

    reader.readAttrs((key, value) -> {
      switch (key) {
        case "short":
          shortName.value = value;
          break;
        case "long":
          longName.value = value;
          break;
        case "descr":
          descr.value = value;
          break;
      }
    });

    return new FtsShortLongNamePair(shortName.value, longName.value, descr.value);
  }

  @Override
  public void writeShortLongNamesDict(OutputStream stream, FtsShortLongNamesDict dictionary)
    throws FtsSerializeException {
    writeDocument(stream, writer -> writeShortLongNamesDict(writer, dictionary));
  }

  public void writeShortLongNamesHeader(OutputStream stream, FtsShortLongNamesHeader header)
    throws FtsSerializeException {
    writeDocument(stream, writer -> {
      writer.startTag("shortLongNamesDict");
      writer.writeAttr("version", header.version);
      writer.writeAttr("descr", header.descr);
      writer.endTag("shortLongNamesDict");
    });
  }

  public void writeShortLongNamesDict(IXmlWriter writer, FtsShortLongNamesDict dict) {
    writer.startTag("shortLongNamesDict");

    writer.writeAttr("version", dict.version);
    // count is written as the actual number of pairs, which the reader uses only to size its list.
    writer.writeAttr("count", dict.pairs.size());
    writer.writeAttr("descr", dict.descr);

    for (FtsShortLongNamePair pair : dict.pairs) {
      writer.startTag("pair");
      writer.writeAttr("short", pair.shortName);
      writer.writeAttr("long", pair.longName);
      // An empty descr is left out, and the reader restores it as an empty string.
      if (!pair.descr.isEmpty())
        writer.writeAttr("descr", pair.descr);
      writer.endTag("pair");
    }

    writer.endTag("shortLongNamesDict");
  }
}
