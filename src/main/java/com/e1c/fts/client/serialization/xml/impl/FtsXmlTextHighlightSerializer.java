/*
 * Serializes over XML the two messages used for text highlighting: a request carrying the user
 * query and the text pieces to mark, and a reply with the found tokens for each piece. The request
 * is a highlightPieces root holding a query element, with an optional format attribute, and a
 * pieces element with p items. The reply is a pieces root holding one tokens element per piece,
 * each with t children. The read and write method for each message mirror each other through the
 * names in Tags, and the stream readers wrap any failure other than FtsDeserializeException in
 * that type.
 */
package com.e1c.fts.client.serialization.xml.impl;

import com.e1c.base.BoxedValue;
import com.e1c.core.io.Io;
import com.e1c.fts.api.exception.FtsDeserializeException;
import com.e1c.fts.api.exception.FtsSerializeException;
import com.e1c.fts.api.search.TextHighlightRequest;
import com.e1c.fts.api.serialization.IFtsTextHighlightReader;
import com.e1c.fts.api.serialization.IFtsTextHighlightWriter;
import com.e1c.xml.IXmlReader;
import com.e1c.xml.XmlInputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FtsXmlTextHighlightSerializer extends FtsXmlBase
        implements IFtsTextHighlightReader, IFtsTextHighlightWriter {

    public TextHighlightRequest readTextHighlightRequest(InputStream stream) throws FtsDeserializeException {
        try {
            XmlInputStream input = new XmlInputStream(Io.tryWrapToBufferedStream(stream));
            return readTextHighlightRequest(input.getReader());
        } catch (FtsDeserializeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new FtsDeserializeException(null, ex);
        }
    }

    @Override
    public String[][] readFoundTokens(InputStream stream) throws FtsDeserializeException {
        try {
            XmlInputStream input = new XmlInputStream(Io.tryWrapToBufferedStream(stream));
            final IXmlReader reader = input.getReader();
            ensureStartTag(reader, Tags.pieces, 1);
            reader.stepDown();

            final List<String[]> result = new ArrayList<>();
            // Each child of the root goes through readTokens, which throws unless it is a tokens
            // element, so the result holds one token array per piece, in document order.
            reader.readSiblings((r) -> result.add(readTokens(r)));

            // The count attribute written by writeFoundTokens is not read here; the array length
            // comes from the children actually found.
            return result.toArray(new String[result.size()][]);

        } catch (FtsDeserializeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new FtsDeserializeException(null, ex);
        }
    }

    @Override
    public void writeTextHighlightRequest(OutputStream stream, TextHighlightRequest request)
            throws FtsSerializeException {

        writeDocument(stream, (writer) -> {
            writer.startTag(Tags.highlightPieces);

            writer.startTag(Tags.HighlightPieces.query);
            // With a null format the attribute is left out, and readTextHighlightRequest then
            // reads the format back as null.
            if (request.userQueryFormat != null) {
                writer.writeAttr(Tags.HighlightPieces.query_format, request.userQueryFormat);
            }
            writer.writeContent(request.userQuery);
            writer.endTag(Tags.HighlightPieces.query);

            writer.startTag(Tags.HighlightPieces.pieces);
            // The count is written for the receiver; readTextPieces does not use it and collects
            // the p items it finds instead.
            writer.writeAttr(Tags.HighlightPieces.pieces_count, request.textPieces.size());
            for (String p : request.textPieces) {
                writer.startTag(Tags.HighlightPieces.pieces_item);
                // Pieces are written with writeTextStrictly and read back with readRawText,
                // whereas the query pairs writeContent with readCleanText.
                writer.writeTextStrictly(p);
                writer.endTag(Tags.HighlightPieces.pieces_item);
            }
            writer.endTag(Tags.HighlightPieces.pieces);

            writer.endTag(Tags.highlightPieces);
        });
    }

    public void writeFoundTokens(OutputStream stream, String[][] tokens) throws FtsSerializeException {
        writeDocument(stream, (writer) -> {
            writer.startTag(Tags.pieces);
            writer.writeAttr("count", tokens.length);

            for (String[] group : tokens) {
                // An empty inner array still produces an empty tokens element, which readTokens
                // turns back into an empty array, so piece positions stay aligned.
                writer.startTag(Tags.Pieces.tokens);
                for (String t : group) {
                    writer.writeSimpleTag(Tags.Pieces.tokens_token, t);
                }
                writer.endTag(Tags.Pieces.tokens);
            }

            writer.endTag(Tags.pieces);
        });
    }

    protected String[] readTokens(IXmlReader reader) {
        // Precondition: the reader is on a tokens start tag. Right after stepDown, an end tag
        // means the group has no tokens.
        if (!reader.isStartTag(Tags.Pieces.tokens)) {
            throw new FtsDeserializeException("Tag 'tokens' is not found. ");
        }

        reader.stepDown();

        if (reader.isEndTag(Tags.Pieces.tokens)) {
            // empty group
            return new String[0];
        }

        final List<String> result = new ArrayList<>();
        // The cleaned text of each child becomes one token; the child tag names are not checked.
        reader.readSiblings((r) -> {
            String token = r.readCleanText().toString();
            result.add(token);
        });

        return result.toArray(new String[result.size()]);
    }

    public TextHighlightRequest readTextHighlightRequest(IXmlReader reader) throws FtsDeserializeException {
        ensureStartTag(reader, Tags.highlightPieces, 1);
        reader.stepDown();

        // These defaults apply when an element is absent: an empty query, a null format and an
        // immutable empty piece list. The BoxedValue holders let the lambda below assign them.
        final BoxedValue<String> userQuery = BoxedValue.of("");
        final BoxedValue<String> userQueryFormat = BoxedValue.of(null);
        final BoxedValue<List<String>> textPieces = BoxedValue.of(Collections.emptyList());

        reader.readSiblings((r) -> {
            // Unknown sibling tags are ignored, and when a tag repeats, the last one read wins.
            switch (r.getTagName()) {
            case Tags.HighlightPieces.query:
                userQueryFormat.value = r.tryGetAttr(Tags.HighlightPieces.query_format, null);
                userQuery.value = r.readCleanText().toString();
                break;
            case Tags.HighlightPieces.pieces:
                textPieces.value = readTextPieces(r);
                break;
            }
        });

        return new TextHighlightRequest(userQuery.value, userQueryFormat.value, textPieces.value);
    }

    protected List<String> readTextPieces(IXmlReader reader) {
        List<String> pieces = new ArrayList<>();
        // Steps into the pieces element and keeps the raw text of every child in order; child tag
        // names are not checked.
        reader.stepDown();
        reader.readSiblings((next) -> pieces.add(next.readRawText().toString()));

        return pieces;
    }

    protected interface Tags {
        String highlightPieces = "highlightPieces";
        String pieces = "pieces";

        interface HighlightPieces {
            String query = "query";
            String query_format = "format";
            String pieces = "pieces";
            String pieces_count = "count";
            String pieces_item = "p";
        }

        interface Pieces {
            String tokens = "tokens";
            String tokens_token = "t";
        }
    }
}
