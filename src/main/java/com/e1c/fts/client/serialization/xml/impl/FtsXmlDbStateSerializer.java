/*
 * Reads and writes database state and database parameters as XML, with indented output. A
 * "dbState" document holds a "dbParams" block, document counts, an optional total size and last
 * update time, and an "indices" list of "i" elements whose fields are all attributes. The readers
 * share one pattern: locate the expected start tag, stepDown into its children, then readSiblings
 * with a tag-name switch. Unknown tags are skipped rather than rejected. Stream-level readers wrap
 * failures in FtsDeserializeException. Writers go through writeDocument and use the same tag and
 * attribute names the readers look for.
 */
package com.e1c.fts.client.serialization.xml.impl;

import com.e1c.base.time.IDateTime;
import com.e1c.core.locale.LocaleTools;
import com.e1c.core.text.NumBytes;
import com.e1c.core.text.Str;
import com.e1c.core.time.DateTime;
import com.e1c.fts.api.core.FtsDbParams;
import com.e1c.fts.api.core.FtsTokenizer;
import com.e1c.fts.api.dictionaries.FtsSynonymCompositionMode;
import com.e1c.fts.api.exception.FtsDeserializeException;
import com.e1c.fts.api.exception.FtsSerializeException;
import com.e1c.fts.api.exception.FtsXmlTagNotFoundException;
import com.e1c.fts.api.model.FtsDbState;
import com.e1c.fts.api.model.FtsIndexState;
import com.e1c.fts.api.serialization.IFtsDbParamsReader;
import com.e1c.fts.api.serialization.IFtsDbParamsWriter;
import com.e1c.fts.api.serialization.IFtsDbStateReader;
import com.e1c.fts.api.serialization.IFtsDbStateWriter;
import com.e1c.fts.api.serialization.NumBytesFormat;
import com.e1c.fts.client.convert.ConvertersForDbState;
import com.e1c.meta.Nullable;
import com.e1c.xml.IXmlReader;
import com.e1c.xml.IXmlWriter;
import com.e1c.xml.XmlInputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FtsXmlDbStateSerializer extends FtsXmlBase
        implements IFtsDbStateWriter, IFtsDbParamsWriter,
            IFtsDbStateReader, IFtsDbParamsReader {

    public FtsXmlDbStateSerializer() {
        // autoIndent is inherited from FtsXmlBase; setting it here makes every document this
        // serializer writes indented.
        autoIndent = true;
    }

    @Override
    public FtsDbState readDbState(InputStream stream) {
        // Any exception other than FtsDeserializeException is wrapped with a null message, so
        // callers see a single exception type.
        try {
            XmlInputStream xml = new XmlInputStream(stream);
            IXmlReader reader = xml.getReader();
            return readDbState(reader);
        } catch (FtsDeserializeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new FtsDeserializeException(null, ex);
        }
    }

    /**
     * Each known tag is parsed with the outer reader positioned on it. Fields whose tags are
     * absent keep the values FtsDbState was constructed with.
     */
    public FtsDbState readDbState(IXmlReader reader) {
        if (!reader.findTag("dbState", 1))
            throw new FtsXmlTagNotFoundException("dbState");

        reader.stepDown();

        FtsDbState state = new FtsDbState();
        reader.readSiblings(r -> {
            switch (r.getTagName()) {
            default:
                reader.skipTag();
                break;
            case "dbParams":
                state.dbParams = readDbParams(reader);
                break;
            case "countAvailableDocs":
                state.numAvailableDocs = reader.readLongValue();
                break;
            case "countReindexMode":
                state.countReindexMode = reader.readIntValue();
                break;
            case "lastUpdated": {
                // The text becomes a date-time and is stored as epoch milliseconds, the form
                // writeDbState converts back from.
                IDateTime dt = ConvertersForDbState.DateTimeFromText.convert(reader.readCleanText().toString());
                state.lastUpdatedTime = dt.toEpochMilli();
                }
                break;
            // writeDbState omits this tag when the size is negative, so totalSizeInBytes then
            // stays at its constructed value.
            case "totalSize":
                state.totalSizeInBytes = NumBytes.parse(reader.readCleanText().toString());
                break;
            case "indices":
                state.indices = readIndices(reader);
                break;
            }
        });

        return state;
    }
    
    public FtsIndexState[] readIndices(IXmlReader reader)
    {
        // Accepts a reader already positioned on "indices", as readDbState passes it, or searches
        // for the tag. Either way, a missing tag throws.
        if (!reader.isStartTag("indices") && !reader.findTag("indices", 1)) 
            throw new FtsXmlTagNotFoundException("indices");

        // Capacity hint; defaults to 256 when the count is absent
        String sCount = reader.tryGetAttr("count");
        // Integer.decode also accepts hex or octal text, so "0x10" gives 16.
        int count = Str.isNotEmpty(sCount) ? Integer.decode(sCount) : 256;

        // An "indices" element with no children yields an empty array rather than an error.
        if (!reader.stepDown()) 
            return new FtsIndexState[0];
         
        // The capacity is clamped to 0..256: a count of 10 gives 10, 1000 gives 256, and a
        // negative count gives 0. The list still grows if more "i" elements arrive.
        List<FtsIndexState> indices = new ArrayList<>(Math.max(0, Math.min(count, 256)));
        reader.readSiblings(p -> {
            String curTag = p.getTagName();
            // Children other than "i" are skipped, so unrelated elements inside "indices" do not
            // stop parsing.
            if (!"i".equals(curTag)) {
                p.skipTag();
                return;
            }

            indices.add(readIndexState(reader));
        });

        return indices.toArray(new FtsIndexState[0]);
    }
    
    /**
     * Every field comes from an attribute of the "i" element, so the element body is never read.
     * Unknown attribute names fall into the empty default branch.
     */
    public FtsIndexState readIndexState(IXmlReader reader) {

        if (!reader.isStartTag("i")) 
            throw new FtsXmlTagNotFoundException("i");

        FtsIndexState state = new FtsIndexState();
        reader.readAttrs((name, value) -> {
            switch (name) {
            default:
                break;
            case "name":
                state.indexName = value;
                break;
            case "docCount":
                // Long.decode and Integer.decode throw NumberFormatException on bad text. When
                // reached through readDbState(InputStream), that is wrapped as
                // FtsDeserializeException.
                state.numAvailableDocs = Long.decode(value);
                break;
            case "currentIndexSize":
                state.currentIndexSize = NumBytes.parse(value);
                break;
            case "newIndexSize":
                state.newIndexSize = NumBytes.parse(value);
                break;
            case "segmentCount":
                state.segmentCount = Integer.decode(value);
                break;
            case "refCount":
                state.externalRefsCount = Integer.decode(value);
                break;
            case "lastUpdatedTime": {
                IDateTime dt = ConvertersForDbState.DateTimeFromText.convert(value);
                state.lastUpdatedTime = dt.toEpochMilli();
                }
                break;
            case "newDocsCount":
                state.numNewDocs = Long.decode(value);
                break;
            case "reindexMode":
                state.reindexMode = reader.tryParseBoolean(value, false);
                break;
            case "isIndexFrozen":
                state.isIndexFrozen = reader.tryParseBoolean(value, false);
                break;
            case "splitMode":
                state.splitMode = reader.tryParseBoolean(value, false);
                break;
            }
        });
        
        // "name" is the only attribute checked after parsing; an empty value raises the reader's
        // attribute-required exception.
        if (state.indexName.isEmpty())
            throw reader.newAttrRequiredException("name");
        
        return state;
    }

    public FtsDbParams readDbParams(IXmlReader reader) {

        // Advances to the next start tag, so the method works when called on the tag itself, as
        // from readDbState, or on a fresh document reader. The loop also stops as soon as
        // nextSignificantToken returns 1.
        while (!reader.isStartTag()) {
            int type = reader.nextSignificantToken();
            if (type == 1) 
                break;
        }
        
        // "dbInfo" is accepted as an alternative root tag
        if (!reader.isStartTag("dbParams") && !reader.isStartTag("dbInfo"))  
            throw new FtsXmlTagNotFoundException("dbParams");
        
        // The database name is taken from the root's attributes before stepping into its children.
        FtsDbParams info = new FtsDbParams(reader.getAttr("name"));
        
        // A root with no children fails as a missing "locale" tag, even though every child is
        // otherwise optional.
        if (!reader.stepDown()) 
            throw new FtsXmlTagNotFoundException("locale");

        reader.readSiblings(p -> {
            String curTag = p.getTagName();
            if (null == curTag) {
                p.skipTag();
                return;
            }
            switch (curTag) {
            default:
                p.skipTag();
                break;
            case "locale": {
                String code = p.readCleanText().toString().trim();
                // "-" is turned into an empty code before the locale lookup.
                if ("-".equals(code)) {
                    code = "";
                }
                info.locale = LocaleTools.findLocale(code);
            }
            break;
            case "estimatedSize": {
                info.estimatedSize = NumBytes.parse(p.readCleanText().toString());
            }
            break;
            case "tokenizer":
                info.tokenizer = FtsTokenizer.fromName(p.readCleanText().toString());
                break;
            case "dynamicSynonyms":
                info.dynamicSynonyms = FtsSynonymCompositionMode.fromName(p.readCleanText().toString());
                break;
            case "staticSynonyms":
                info.staticSynonyms = FtsSynonymCompositionMode.fromName(p.readCleanText().toString());
                break;
            case "strictSearch": {
                // The field is assigned only when the "enable" attribute is present; otherwise the
                // FtsDbParams default stays.
                Boolean v = p.getBooleanAttr("enable");
                if (null != v) {
                    info.strictSearch = v.booleanValue();
                }
            }
            break;
            }
        });
        
        return info;
    }

    @Override
    public FtsDbParams readDbParams(InputStream stream) throws FtsDeserializeException {
        try {
            XmlInputStream xml = new XmlInputStream(stream);
            IXmlReader reader = xml.getReader();
            return readDbParams(reader);
        } catch (FtsDeserializeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new FtsDeserializeException(null, ex);
        }
    }
    
    public void writeDbState(OutputStream stream, FtsDbState state, NumBytesFormat format)
            throws FtsSerializeException {
        writeDocument(stream, w -> writeDbState(w, state, format));
    }

    /**
     * All sizes in the document are formatted by the one bytesToStr built from format.
     */
    public void writeDbState(IXmlWriter writer, FtsDbState state, NumBytesFormat format) {

        NumBytesToString bytesToStr = numBytesToString(format);

        writer.startTag("dbState");

        writeDbParams(writer, state.dbParams, "dbParams");

        writer.writeSimpleTag("countAvailableDocs", state.numAvailableDocs);
        writer.writeSimpleTag("countReindexMode", state.countReindexMode);

        // Both optional tags are omitted when unset: the total size when it is negative, and the
        // last update time when it is not positive. readDbState then leaves those fields
        // untouched.
        if (state.totalSizeInBytes >= 0)
            writer.writeSimpleTag("totalSize", bytesToStr.format(state.totalSizeInBytes));

        if (state.lastUpdatedTime > 0) {
            // Epoch milliseconds are turned back into date-time text through the same converter
            // class readDbState parses with.
            String lastUpdatedTime = ConvertersForDbState.DateTimeToText.convert(DateTime.of(state.lastUpdatedTime));
            writer.writeSimpleTag("lastUpdated", lastUpdatedTime);
        }

        writer.startTag("indices");
        // This count is the capacity hint readIndices later reads.
        writer.writeAttr("count", state.indices.length);
        for (FtsIndexState indexState : state.indices) {
            writeIndexState(writer, indexState, bytesToStr);
        }
        writer.endTag("indices");

        writer.endTag("dbState");
    }

    /**
     * With a null tagName no element is opened. The "name" attribute and the child tags then go
     * into whatever element the caller already has open.
     */
    public void writeDbParams(IXmlWriter writer, FtsDbParams params,
            @Nullable String tagName) {

        if (null != tagName) {
            writer.startTag(tagName);
        }

        writer.writeAttr("name", params.dbName);
        if (params.estimatedSize >= 0)
            writer.writeSimpleTag("estimatedSize", Long.toString(params.estimatedSize));

        if (null != params.locale) {
            writer.writeSimpleTag("locale", params.locale);
        }

        if (null != params.tokenizer) {
            writer.writeSimpleTag("tokenizer", params.tokenizer);
        }

        // strictSearch is always written, as an "enable" attribute holding "true" or "false".
        writer.startTag("strictSearch");
        writer.writeAttr("enable", Boolean.toString(params.strictSearch));
        writer.endTag("strictSearch");

        if (null != params.dynamicSynonyms) {
            writer.writeSimpleTag("dynamicSynonyms", params.dynamicSynonyms);
        }

        if (null != params.staticSynonyms) {
            writer.writeSimpleTag("staticSynonyms", params.staticSynonyms);
        }

        if (null != tagName) {
            writer.endTag(tagName);
        }
    }

    /**
     * Attribute names match the cases readIndexState switches on. newIndexSize is omitted when
     * negative and lastUpdatedTime when not positive, while the counts and flags are always
     * written.
     */
    protected void writeIndexState(IXmlWriter writer, FtsIndexState state, NumBytesToString bytesToStr) {

        writer.startTag("i");

        writer.writeAttr("name", state.indexName);
        writer.writeAttr("docCount", state.numAvailableDocs);
        writer.writeAttr("currentIndexSize", bytesToStr.format(state.currentIndexSize));
        
        if (state.newIndexSize >= 0)
            writer.writeAttr("newIndexSize", bytesToStr.format(state.newIndexSize));
        
        writer.writeAttr("segmentCount", state.segmentCount);
        writer.writeAttr("refCount", state.externalRefsCount);
        
        if (state.lastUpdatedTime > 0) {
            String lastUpdatedTime = ConvertersForDbState.DateTimeToText.convert(DateTime.of(state.lastUpdatedTime));
            writer.writeAttr("lastUpdatedTime", lastUpdatedTime);
        }

        writer.writeAttr("newDocsCount", state.numNewDocs);
        writer.writeAttr("reindexMode", state.reindexMode);
        writer.writeAttr("isIndexFrozen", state.isIndexFrozen);
        writer.writeAttr("splitMode", state.splitMode);

        writer.endTag("i");
    }  
    
    /**
     * Writes a standalone document whose root is "dbParams", which readDbParams(InputStream)
     * accepts as its root tag.
     */
    public void writeDbParams(OutputStream stream, FtsDbParams params)
            throws FtsSerializeException {

        writeDocument(stream, writer -> { writeDbParams(writer, params, "dbParams"); });
    }
}
