/*
 * Converts full-text search results between FtsResults objects and XML, in both directions.
 * Reading walks the children of a results element at depth one with an IXmlReader and fills the
 * query, term, timing and paging fields. It turns the docs element into an enumeration of
 * FtsFoundDoc, whose doc, attr and frag children are parsed by readDoc, readDocAttr and
 * readDocFragment. Writing emits the same element and attribute names through an IXmlWriter.
 * Optional parts are left out when they hold their default values, so the reader's defaults
 * restore them. The two converters given to the constructor map attribute values between text and
 * typed FtsAttr, one for each direction.
 */
package com.e1c.fts.client.serialization.xml.impl;

import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.collection.IFlow;
import com.e1c.base.collection.IReadList;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Func1;
import com.e1c.core.collection.En;
import com.e1c.core.collection.Flow;
import com.e1c.core.collection.LineList;
import com.e1c.core.collection.ReadList;
import com.e1c.core.exception.ErrorTools;
import com.e1c.core.text.Str;
import com.e1c.core.text.parsers.Parser;
import com.e1c.fts.api.convert.IFtsAttrToTextConverter;
import com.e1c.fts.api.convert.ITextToFtsAttrConverter;
import com.e1c.fts.api.exception.FtsSerializeException;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsFoundDoc;
import com.e1c.fts.api.model.FtsFoundFragment;
import com.e1c.fts.api.model.FtsFoundFragments;
import com.e1c.fts.api.model.FtsResults;
import com.e1c.fts.api.model.FtsType;
import com.e1c.fts.api.serialization.IFtsResultReader;
import com.e1c.fts.api.serialization.IFtsResultWriter;
import com.e1c.xml.IComplexTag;
import com.e1c.xml.ISimpleTag;
import com.e1c.xml.IXmlAttr;
import com.e1c.xml.IXmlPart;
import com.e1c.xml.IXmlReader;
import com.e1c.xml.IXmlTag;
import com.e1c.xml.IXmlText;
import com.e1c.xml.IXmlWriter;
import com.e1c.xml.XmlInputStream;
import com.e1c.xml.XmlTextBlock;
import com.e1c.xml.XmlTools;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class FtsXmlSearchResultsSerializer extends FtsXmlBase
  implements IFtsResultReader, IFtsResultWriter {

  /**
   * Applied to each stored document attribute read from XML, after the attribute is built from its
   * id, text and type.
   */
  protected final ITextToFtsAttrConverter textToAttr;
  /**
   * Turns each document attribute into element text when writing; a null result is written as
   * empty text.
   */
  protected final IFtsAttrToTextConverter attrToText;

  public FtsXmlSearchResultsSerializer(ITextToFtsAttrConverter textToAttr,
    IFtsAttrToTextConverter attrToText) {
    // Both converters are required, so a null argument fails here rather than on the first read or
    // write.
    this.textToAttr = Objects.requireNonNull(textToAttr);
    this.attrToText = Objects.requireNonNull(attrToText);
  }

  @Override
  public FtsResults readResults(InputStream stream) {
    XmlInputStream xml = new XmlInputStream(stream);
    return readResults(xml);
  }

  public FtsResults readResults(XmlInputStream stream) {
    IXmlReader reader = stream.getReader();

    FtsResults results = new FtsResults();
    // Without a results element at depth one, the caller gets a fresh FtsResults with nothing read
    // into it.
    if (!reader.findTag("results", 1))
      return results;

    reader.stepDown();

    // Sentinel compared by identity below: while docs still holds this object, no docs element has
    // been met.
    final CloseableEnumeration<FtsFoundDoc> emptyDocs = En.empty();
    results.docs = emptyDocs;
    // Bit mask of the required query elements seen so far: 0x02 for userQuery and 0x04 for
    // scopeQuery.
    int complete = 0;
    for (Enumeration<IXmlReader> siblings = reader.readSiblings();
         siblings.hasMoreElements();) {
      IXmlReader p = siblings.nextElement();

      String tagName = p.getTagName();
      // A sibling with a null tag name is skipped, because switching on a null string would throw.
      if (tagName == null) {
        p.skipTag();
        continue;
      }

      switch (tagName) {
        case "session":
          results.session = readSession(p);
          break;
        case "userQuery":
          results.userQuery = p.readCleanText().toString();
          complete |= 0x02;
          break;
        case "scopeQuery":
          results.scopeQuery = p.readCleanText().toString();
          complete |= 0x04;
          break;
        case "repairedQuery":
          results.repairedQuery = p.readCleanText().toString();
          break;
        case "terms":
          readTerms(p, results);
          break;
        case "searchTime":
          try {
            // Long.decode also accepts hex and octal forms, so "0x10" gives 16; on a malformed
            // value the field keeps its previous value.
            results.searchTimeMillis = Long.decode(p.readCleanText().toString());
          } catch (NumberFormatException ex) {
            // a malformed value is ignored
          }
          break;
        case "waitTime":
          try {
            results.waitTimeMillis = Long.decode(p.readCleanText().toString());
          } catch (NumberFormatException ex) {
            // a malformed value is ignored
          }
          break;
        case "docs":
          // The docs attributes must be read before wrapToFoundDocs steps down into the children,
          // since both work on the reader positioned at the docs element.
          readDocsAttrs(stream, results);
          results.docs = wrapToFoundDocs(stream);
          break;
        default: // skip
          p.skipTag();
          break;
      }

      // Once docs are found, and both queries were already read (mask 0x02 + 0x04 = 6), the
      // results return at once with docs still streamed from the XML, and later siblings stay
      // unread. Otherwise the docs are copied into memory so the loop can go on past them. For
      // example, a scopeQuery placed after docs leaves the mask at 2 and forces the copy.
      if (results.docs != emptyDocs) {
        if (complete == 0x02 + 0x04)
          return results;

        LineList<FtsFoundDoc> docs = LineList.copy(results.docs);
        // The buffered enumeration is wrapped together with the stream, as the streamed one is in
        // wrapToFoundDocs, so the caller still gets a CloseableEnumeration.
        results.docs = En.toCloseable(docs.getEnumeration(), stream);
      }
    }

    return results;
  }

  public String readSession(IXmlReader reader) {
    return reader.readCleanText().toString();
  }

  /**
   * Collects t children as simple terms and p children as pattern terms, and skips any other
   * child. A list is stored only when it is non-empty, so with no t elements results.simpleTerms
   * keeps what it already held.
   */
  public void readTerms(IXmlReader reader, FtsResults results) {
    List<String> terms = new ArrayList<>();
    List<String> patterns = new ArrayList<>();

    // Steps into the terms element so that readSiblings walks its children rather than its
    // siblings.
    reader.stepDown();
    reader.readSiblings(r -> {
      switch (r.getTagName()) {
        case "t":
          terms.add(r.readCleanText().toString());
          break;
        case "p":
          patterns.add(r.readCleanText().toString());
          break;
        default:
          r.skipTag();
          break;
      }
    });

    if (!terms.isEmpty())
      results.simpleTerms = terms;

    if (!patterns.isEmpty())
      results.patternTerms = patterns;
  }

  /**
   * Reads the paging and status attributes of the element the stream's reader sits on, which
   * readResults calls only at docs. Integer.valueOf and Long.valueOf take only decimal text,
   * unlike the Long.decode used for the times. Boolean.valueOf gives true only for "true" in any
   * letter case, so "1" reads as false. Unknown attribute names are ignored.
   */
  public void readDocsAttrs(XmlInputStream stream, FtsResults results) {
    IXmlReader reader = stream.getReader();
    reader.readAttrs((name, value) -> {

      switch (name) {
        case "skip":
          results.skip = Integer.valueOf(value);
          break;
        case "take":
          results.take = Integer.valueOf(value);
          break;
        case "total":
          results.total = Long.valueOf(value);
          break;
        case "streamed":
          results.streamed = Boolean.valueOf(value);
          break;
        case "overflow":
          results.overflow = Boolean.valueOf(value);
          break;
        case "timeExceeded":
          results.timeExceeded = Boolean.valueOf(value);
          break;
      }
    });
  }

  /**
   * Steps into the docs element and returns an enumeration that reads doc children as the caller
   * consumes it. Children that are not doc are skipped and mapped to null, which the filter then
   * drops, so the result holds only parsed documents. The sibling enumeration is wrapped together
   * with the stream so it can be returned as a CloseableEnumeration.
   */
  public CloseableEnumeration<FtsFoundDoc> wrapToFoundDocs(final XmlInputStream stream) {
    final IXmlReader reader = stream.getReader();
    reader.stepDown();

    IFlow<IXmlReader> siblings = Flow.of(() -> {
      return En.toCloseable(reader.readSiblings(), stream);
    });

    Func1<IXmlReader, FtsFoundDoc> read = p -> {
      String tagName = p.getTagName();
      if ("doc".equals(tagName)) {
        return readDoc(p);
      } else {
        p.skipTag();
        return null;
      }
    };

    return (CloseableEnumeration<FtsFoundDoc>)
      siblings.map(read)
        .filter(Objects::nonNull)
        .reduce();
  }

  public FtsFoundDoc readDoc(IXmlReader reader) {
    FtsFoundDoc doc = new FtsFoundDoc();
    // Score kept when the doc element carries no sc attribute.
    doc.score = 0.5f;
    reader.readAttrs((name, value) -> {

      switch (name) {
        case "idx":
          doc.indexName = value;
          break;
        case "sc":
          doc.score = Float.parseFloat(value);
          break;
        case "iReader":
          // Integer.decode also accepts hex, so num="0x1F" gives 31, while a malformed number
          // raises NumberFormatException out of readDoc.
          doc.iReader = Integer.decode(value);
          break;
        case "num":
          doc.docNum = Integer.decode(value);
          break;
      }
    });

    // Steps into the doc element so the siblings read next are its title, path, attr and frag
    // children.
    reader.stepDown();

    List<FtsFoundFragment> frags = new ArrayList<>();
    reader.readSiblings(p -> {
      String tagName = p.getTagName();
      if (tagName == null) {
        p.skipTag();
        return;
      }

      switch (tagName) {
        case "title":
          doc.title = readHtmlContent(p);
          break;
        case "path":
          // An attr child with id "path" also writes doc.path, so whichever of the two comes last
          // in document order wins.
          doc.path = readHtmlContent(p);
          break;
        case "attr":
          readDocAttr(doc, p);
          break;
        case "frag":
          FtsFoundFragment frag = readDocFragment(p);
          // Fragments with no text are dropped, so an empty frag element adds nothing to
          // doc.fragments.
          if (frag.length() > 0) {
            frags.add(frag);
          }
          break;
        default: // skip
          p.skipTag();
          break;
      }
    });

    doc.fragments = new FtsFoundFragments(frags);
    return doc;
  }

  /**
   * Parses one attr child. The id is required, and the type defaults to Text when absent. The id
   * "path" is special: its text goes into doc.path instead of the attribute list. Any other id
   * becomes a stored FtsAttr, which is passed through textToAttr before it is added.
   */
  public void readDocAttr(FtsFoundDoc doc, IXmlReader reader) {
    String id = reader.tryGetAttr("id");
    if (null == id)
      throw new IllegalArgumentException("The attribute 'id' is required for document attribute.");

    String strType = reader.tryGetAttr("type");
    FtsType type = (strType == null) ? FtsType.Text : FtsType.fromName(strType);

    String text = reader.readCleanText().toString();

    if ("path".equals(id)) {
      doc.path = text;
    } else {
      FtsAttr attr = FtsAttr.stored(id, text, type);
      attr = textToAttr.convertAttrValue(attr);
      doc.attrs.add(attr);
    }
  }

  /**
   * Reads the whole frag element as a tree and builds a fragment from it. A frag holding plain
   * text only is taken as raw text. Otherwise its attributes set the reference, position and
   * presentability, and its children supply the text and tokens.
   */
  public FtsFoundFragment readDocFragment(IXmlReader reader) {

    IXmlTag tag = reader.readTag();

    FtsFoundFragment.Builder frag = FtsFoundFragment.builder();

    if (tag instanceof ISimpleTag) {
      frag.setFragment(((ISimpleTag) tag).fetchRawText());
      return frag.build();
    }

    IComplexTag complexTag = (IComplexTag) tag;

    IXmlAttr attr;

    attr = complexTag.getAttr("ref");
    if (null != attr)
      frag.setRefName(attr.getAttrText());

    // refInside becomes true only for an attribute that parses as true; an absent or unparsable
    // value leaves it false.
    frag.setRefInside(false);
    attr = complexTag.getAttr("refInside");
    if (null != attr
      && Parser.BooleanParser.tryParse(attr.getAttrText(), false))
      frag.setRefInside(true);

    attr = complexTag.getAttr("pos");
    // An unparsable pos gives -1, which writeFragment treats as no position.
    if (null != attr)
      frag.setAbsPosition(Parser.IntParser.tryParse(attr.getAttrText(), -1));

    frag.setIsPresentable(true); // by default
    attr = complexTag.getAttr("isPresentable");
    if (null != attr)
      frag.setIsPresentable(Parser.BooleanParser.tryParse(attr.getAttrText(), true));

    IReadList<IXmlPart> children = complexTag.getChildren();
    final int size = children.knownSize();
    boolean hasShort = false;
    for (int i = 0; i < size; i++) {
      IXmlPart part = children.get(i);
      if (!(part instanceof IXmlTag)) {
        continue;
      }

      IXmlTag innerTag = (IXmlTag) part;

      String innerTagName = innerTag.getTagName();
      // Non-tag children are skipped above. Among tag children, short wins over long: short "B"
      // after long "A" gives "B", and long "A" after short "B" is ignored. An empty short does not
      // block a later long. A text child sets the fragment whenever it is met.
      switch (innerTagName) {
        case "text":
          frag.setFragment(getHtmlContent(innerTag));
          break;
        case "short":
          frag.setFragment(getHtmlContent(innerTag));
          hasShort = !frag.isEmpty();
          break;
        case "long":
          if (!hasShort) {
            frag.setFragment(getHtmlContent(innerTag));
          }
          break;
        case "token":
          // A token may be a plain-text tag or hold mixed content; for mixed content only its
          // direct text parts are joined.
          if (innerTag instanceof ISimpleTag) {
            frag.addToken(((ISimpleTag) innerTag).fetchText());
          } else if (innerTag instanceof IComplexTag) {
            frag.addToken(getTextContent((IComplexTag) innerTag));
          }
          break;
      }
    }

    // When no text, short or long child gave any text, the fragment falls back to the whole frag
    // content from getHtmlContent, with token elements dropped.
    if (frag.isEmpty())
      frag.setFragment(getHtmlContent(tag));

    return frag.build();
  }

  public String readHtmlContent(IXmlReader reader) {
    IXmlTag tag = reader.readTag();
    return getHtmlContent(tag);
  }


  /**
   * Joins only the direct text children of the tag, with single spaces, and leaves out text inside
   * nested tags. For children "a", <b>x</b> and "c" the result is "a c".
   */
  public String getTextContent(IComplexTag tag) {
    StringBuilder sb = new StringBuilder();

    IReadList<IXmlPart> parts = tag.getChildren();
    parts.forAll(p -> {
      if (p instanceof IXmlText) {
        if (sb.length() != 0) {
          sb.append(' ');
        }
        sb.append(((IXmlText) p).fetchText());
      }
    });

    return sb.toString();
  }

  /**
   * A plain-text tag yields its text; a tag with children yields them rendered by
   * convertFragmentToTextWithHtmlTags, with inner markup kept.
   */
  public String getHtmlContent(IXmlTag tag) {
    if (tag instanceof ISimpleTag) {
      return ((ISimpleTag) tag).fetchText();
    }

    IComplexTag complexTag = (IComplexTag) tag;
    IReadList<IXmlPart> parts = complexTag.getChildren();

    return convertFragmentToTextWithHtmlTags(En.toIter(parts.getEnumeration()));
  }

  /**
   * Text parts are appended from their raw text, and tag parts are rendered back to XML. Token
   * elements are the exception and contribute nothing, since readDocFragment keeps tokens in a
   * separate list. Any other kind of part also contributes nothing.
   */
  public String convertFragmentToTextWithHtmlTags(Iterator<IXmlPart> fragmentParts) {
    StringBuilder sb = new StringBuilder();

    XmlTextBlock.appendCleanText(sb,
      fragmentParts,
      IXmlText::fetchRawText,
      part -> {
        if (part instanceof IXmlTag) {
          IXmlTag tag = (IXmlTag) part;
          String name = tag.getTagName();
          if (name.equals("token")) {
            return "";
          }
          return XmlTools.renderXml(ReadList.of(tag), false);
        } else {
          return "";
        }
      });

    return sb.toString();
  }

  public void writeResults(OutputStream stream, FtsResults results) throws FtsSerializeException {
    writeDocument(stream, writer -> writeResults(writer, results));
  }

  /**
   * Writes the elements in a fixed order: session, the two queries, the times, an optional
   * repairedQuery, terms, then docs. readResults accepts any order, but because both queries come
   * before docs here, it reaches docs with the mask at 6 and returns the docs still streamed.
   */
  public void writeResults(IXmlWriter writer, FtsResults results) {
    try {
      writer.startTag("results");
      writer.writeAttr("xmlns", "http://1c.ru/sm-searcher/1.0");

      writeSession(writer, results.session);

      writer.writeCdataTag("userQuery", results.userQuery);
      writer.writeCdataTag("scopeQuery", results.scopeQuery);

      writer.writeSimpleTag("searchTime", Long.toString(results.searchTimeMillis));
      writer.writeSimpleTag("waitTime", Long.toString(results.waitTimeMillis));

      if (results.repairedQuery != null)
        writer.writeCdataTag("repairedQuery", results.repairedQuery);

      writeTerms(writer, results);
      writeDocs(writer, results);
      writer.endTag("results");

    } catch (Exception ex) {
      // Any failure, checked or unchecked, is rethrown unchecked through UncheckedError.wrapError.
      throw UncheckedError.wrapError(ex);
    }
  }

  public void writeSession(IXmlWriter writer, String session) {
    writer.startTag("session");
    writer.writeText(session);
    writer.endTag("session");
  }

  /**
   * Nothing is written when both term lists are empty. Null and empty entries are skipped, so
   * lists holding only empty strings still produce an empty terms element.
   */
  public void writeTerms(IXmlWriter writer, FtsResults results) {
    if (results.patternTerms.isEmpty()
      && results.simpleTerms.isEmpty())
      return;

    writer.startTag("terms");

    for (String t : results.simpleTerms) {
      if (t == null || t.isEmpty())
        continue;

      writer.writeSimpleTag("t", t);
    }

    for (String p : results.patternTerms) {
      if (p == null || p.isEmpty())
        continue;

      writer.writeSimpleTag("p", p);
    }

    writer.endTag("terms");
  }

  public void writeDocs(IXmlWriter writer, FtsResults results) {
    try {
      writer.startTag("docs");

      // The paging and status attributes are always written, even when there are no docs.
      writer.writeAttr("skip", Integer.toString(results.skip));
      writer.writeAttr("take", Integer.toString(results.take));
      writer.writeAttr("total", Long.toString(results.total));
      writer.writeAttr("streamed", Boolean.toString(results.streamed));
      writer.writeAttr("overflow", Boolean.toString(results.overflow));
      writer.writeAttr("timeExceeded", Boolean.toString(results.timeExceeded));

      // A null docs value still gets a closed docs element that carries the attributes.
      if (results.docs == null) {
        writer.endTag("docs");
        return;
      }

      // The docs enumeration is consumed and then closed, even when writing a doc fails, so
      // results.docs can be written only once.
      try {
        while (results.docs.hasMoreElements()) {
          FtsFoundDoc doc = results.docs.nextElement();
          writeDoc(writer, doc);
        }
      } finally {
        results.docs.close();
      }

      writer.endTag("docs");

    } catch (Exception ex) {
      throw UncheckedError.wrapError(ex);
    }
  }

  public void writeDoc(IXmlWriter writer, FtsFoundDoc doc) {
    writer.startTag("doc");

    writer.writeAttr("idx", doc.indexName);
    // sc is always written, so a document that is read back never falls back to the 0.5 default in
    // readDoc.
    writer.writeAttr("sc", Float.toString(doc.score));
    writer.writeAttr("iReader", Integer.toString(doc.iReader));
    writer.writeAttr("num", Integer.toString(doc.docNum));

    writeTitle(writer, doc);

    writePath(writer, doc);

    writeAttrs(writer, doc.attrs);

    writeFragments(writer, doc);

    writer.endTag("doc");
  }

  protected void writePath(IXmlWriter writer, FtsFoundDoc doc) {
    if (!Str.isEmpty(doc.path)) {
      writer.startTag("path");
      writer.writeText(doc.path);
      writer.endTag("path");
    }
  }

  protected void writeTitle(IXmlWriter writer, FtsFoundDoc doc) {
    if (!Str.isEmpty(doc.title)) {
      writer.startTag("title");
      // gen="1" marks a title that is flagged as generated.
      if (doc.generatedTitle)
        writer.writeAttr("gen", "1");
      writer.writeText(doc.title);
      writer.endTag("title");
    }
  }

  protected void writeAttrs(IXmlWriter writer, List<FtsAttr> attrs) {
    for (FtsAttr attr : attrs) {
      writer.startTag("attr");
      writer.writeAttr("id", attr.id);
      writer.writeAttr("type", attr.type.typeName);
      String value;
      // A failing conversion does not stop the write. The error text goes into an error attribute,
      // which has to come before writeText while the tag still takes attributes, and the value is
      // written empty.
      try {
        value = convertAttrToText(attr);
      } catch (Exception ex) {
        value = "";
        writer.writeAttr("error", ErrorTools.makeShortText(ex));
      }
      writer.writeText(value);
      writer.endTag("attr");
    }
  }

  protected String convertAttrToText(FtsAttr attr) {
    var text = attrToText.convertAttrValue(attr);
    return null == text ? "" : text;
  }

  protected void writeFragments(IXmlWriter writer, FtsFoundDoc doc) {
    Enumeration<FtsFoundFragment> frags = doc.fragments.getEnumeration();
    while (frags.hasMoreElements()) {
      writeFragment(writer, frags.nextElement());
    }
  }

  protected void writeFragment(IXmlWriter writer, FtsFoundFragment frag) {
    // A simple fragment is written as bare text inside frag, which readDocFragment reads back as a
    // plain-text tag.
    if (frag.isSimple()) {
      writer.startTag("frag");
      writer.writeText(frag.toString());
      writer.endTag("frag");
      return;
    }

    writer.startTag("frag");

    // Each attribute is left out when it holds the value readDocFragment assumes in its absence:
    // an empty ref, refInside false, pos below zero, and isPresentable true.
    if (!frag.refName.isEmpty())
      writer.writeAttr("ref", frag.refName);

    if (frag.refInside)
      writer.writeAttr("refInside", "true");

    if (frag.absPosition >= 0)
      writer.writeAttr("pos", frag.absPosition);

    if (!frag.isPresentable)
      writer.writeAttr("isPresentable", "false");

    // The fragment text goes into a text child, which readDocFragment uses as the fragment; the
    // tokens follow, each in its own element.
    writer.startTag("text");
    writer.writeText(frag.toString());
    writer.endTag("text");

    for (String token : frag.tokens) {
      writer.startTag("token");
      writer.writeText(token);
      writer.endTag("token");
    }

    writer.endTag("frag");
  }
}
