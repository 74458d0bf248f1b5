/*
 * Reads and writes change-log data as XML: timestamped log records, untimed log events, total log
 * size with per-file sizes, and counts per event type. Each kind has two readers. The stream-level
 * reader wraps the input in an XmlInputStream, and the reader-level overload does the parsing.
 * Writers likewise hand a callback to writeDocument, which calls the IXmlWriter overload. Records
 * and events come back as lazy enumerations that keep the stream open until they are closed, while
 * sizes and counts are read eagerly. Date-time text in both directions goes through the two
 * converter fields.
 */
package com.e1c.fts.client.serialization.xml.impl;

import com.e1c.base.BoxedLong;
import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.time.IDateTime;
import com.e1c.core.text.NumBytes;
import com.e1c.fts.api.changes.FtsLogCountsByType;
import com.e1c.fts.api.changes.FtsLogEvent;
import com.e1c.fts.api.changes.FtsLogEventType;
import com.e1c.fts.api.changes.FtsLogFileSize;
import com.e1c.fts.api.changes.FtsLogRecord;
import com.e1c.fts.api.changes.FtsLogTotalSize;
import com.e1c.fts.api.exception.FtsDeserializeException;
import com.e1c.fts.api.exception.FtsSerializeException;
import com.e1c.fts.api.exception.FtsXmlTagNotFoundException;
import com.e1c.fts.api.serialization.IFtsChangeLogReader;
import com.e1c.fts.api.serialization.IFtsChangeLogWriter;
import com.e1c.fts.api.serialization.NumBytesFormat;
import com.e1c.fts.client.convert.ConvertersForChangeLog;
import com.e1c.xml.IXmlReader;
import com.e1c.xml.IXmlWriter;
import com.e1c.xml.XmlInputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FtsXmlChangeLogSerializer extends FtsXmlBase implements IFtsChangeLogWriter, IFtsChangeLogReader {
    
    /**
     * Both converters are shared by every date-time attribute read or written here. They are
     * protected and non-final, so a subclass can swap the format, but then both must change
     * together for output to read back.
     */
    protected IDirectConvert<IDateTime, String> dateTimeToText = ConvertersForChangeLog.DateTimeToText;
    protected IDirectConvert<String, IDateTime> dateTimeFromText = ConvertersForChangeLog.DateTimeFromText;

    public FtsXmlChangeLogSerializer() {
    }

    @Override
    public CloseableEnumeration<FtsLogRecord> readLogRecords(InputStream stream) throws FtsDeserializeException {
        // On success the stream is not closed here because the returned enumeration parses records
        // on demand and closes the XmlInputStream only when its own close is called. Deserialize
        // exceptions pass through unchanged, and any other exception is wrapped with a null message.
        try {
            XmlInputStream xml = new XmlInputStream(stream);
            try {
                return readLogRecords(xml);
            } catch (RuntimeException ex) {
                // No enumeration is returned to close the stream, so it is closed here.
                xml.close();
                throw ex;
            }
        } catch (FtsDeserializeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new FtsDeserializeException(null, ex);
        }
    }

    /**
     * Same lazy pattern as readLogRecords, applied to the "events" root.
     */
    public CloseableEnumeration<FtsLogEvent> readLogEvents(InputStream stream) throws FtsDeserializeException {
        try {
            XmlInputStream xml = new XmlInputStream(stream);
            try {
                return readLogEvents(xml);
            } catch (RuntimeException ex) {
                // No enumeration is returned to close the stream, so it is closed here.
                xml.close();
                throw ex;
            }
        } catch (FtsDeserializeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new FtsDeserializeException(null, ex);
        }
    }

    @Override
    public FtsLogTotalSize readLogTotalSize(InputStream stream) {
        // Unlike the enumeration readers, this one reads the whole document before returning, so
        // try-with-resources can close the XmlInputStream right away.
        try (XmlInputStream xml = new XmlInputStream(stream)) {
            return readLogTotalSize(xml);
        } catch (FtsDeserializeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new FtsDeserializeException(null, ex);
        }
    }
    
    @Override
    public FtsLogCountsByType readLogCountsByType(InputStream stream)
            throws FtsDeserializeException {
        try (XmlInputStream xml = new XmlInputStream(stream)) {
            return readLogCountsByType(xml);
        } catch (FtsDeserializeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new FtsDeserializeException(null, ex);
        }
    }

    @SuppressWarnings({"ResultOfMethodCallIgnored", "squid:S117"})
    public CloseableEnumeration<FtsLogRecord> readLogRecords(XmlInputStream xml) {
        IXmlReader reader = xml.getReader();

        // The root must be "records", and the reader then steps into its children. Each child is
        // parsed only when nextElement is called, so a malformed record fails inside nextElement
        // rather than in this method, and that failure is not wrapped into
        // FtsDeserializeException.
        ensureStartTag(reader, "records", 1);
        reader.stepDown();

        Enumeration<IXmlReader> records = reader.readSiblings();
        
        // Lazy enumeration over the records; closing it closes the underlying stream
        class RecordEnumeration implements CloseableEnumeration<FtsLogRecord> {
            @Override
            public boolean hasMoreElements() {
                return records.hasMoreElements();
            }

            @Override
            public FtsLogRecord nextElement() {
                return readOneLogRecord(records.nextElement());
            }

            @Override
            public void close() {
                // Exhausting the enumeration does not close anything, so callers must still call
                // close after hasMoreElements returns false.
                xml.close();
            }
        }

        return new RecordEnumeration();
    }

    @SuppressWarnings({"ResultOfMethodCallIgnored", "squid:S117"})
    public CloseableEnumeration<FtsLogEvent> readLogEvents(XmlInputStream xml) {
        IXmlReader reader = xml.getReader();

        // Child tag names are not checked, so every child element of "events" is parsed as an
        // event.
        ensureStartTag(reader, "events", 1);
        reader.stepDown();

        Enumeration<IXmlReader> events = reader.readSiblings();
        
        class EventEnumeration implements CloseableEnumeration<FtsLogEvent> {
            @Override
            public boolean hasMoreElements() {
                return events.hasMoreElements();
            }

            @Override
            public FtsLogEvent nextElement() {
                return readOneLogEvent(events.nextElement());
            }

            @Override
            public void close() {
                xml.close();
            }
        }

        return new EventEnumeration();
    }

    /**
     * Parses an element such as <r t="..." e="...">text</r>. "t" holds the time text, "e" holds
     * the type name written by toString in writeOneLogRecord, and the element body is the record
     * text.
     */
    public FtsLogRecord readOneLogRecord(IXmlReader reader) {
        FtsLogEventType ev = FtsLogEventType.valueOf(reader.getAttr("e"));
        IDateTime time = dateTimeFromText.convert(reader.getAttr("t"));
        String rec = reader.readCleanText().toString();
        return new FtsLogRecord(time, ev, rec);
    }
    
    public FtsLogEvent readOneLogEvent(IXmlReader reader) {
        // In events the "t" attribute carries the type, not a time, because events have no time
        // attribute; this matches writeOneLogEvent.
        FtsLogEventType ev = FtsLogEventType.valueOf(reader.getAttr("t"));
        String rec = reader.readCleanText().toString();
        return new FtsLogEvent(ev, rec);
    }

    public FtsLogTotalSize readLogTotalSize(XmlInputStream stream) {
        IXmlReader reader = stream.getReader();

        // The total and the covered period are attributes of the "sizes" root, so they are read
        // before stepping down. Per-file sizes come from "log" elements under a "files" child.
        // Other children, and other elements inside "files", are ignored.
        ensureStartTag(reader, "sizes", 1);

        final long totalSize = NumBytes.parse(reader.getAttr("total"));
        IDateTime fromInclusive = dateTimeFromText.convert(reader.getAttr("from"));
        IDateTime toInclusive = dateTimeFromText.convert(reader.getAttr("to"));

        reader.stepDown();
        List<FtsLogFileSize> files = new ArrayList<>();
        reader.readSiblings(r -> {
            if (r.getTagName().equals("files")) {
                reader.stepDown();
                Enumeration<IXmlReader> tagFiles = r.readSiblings();
                while (tagFiles.hasMoreElements()) {
                    r = tagFiles.nextElement();
                    if (r.getTagName().equals("log"))
                        files.add(readLogFileSize(r));
                }
            }
        });

        return new FtsLogTotalSize(totalSize, files, fromInclusive, toInclusive);
    }

    /**
     * Reads one <log size="..." point="..."/> element; the size text goes through NumBytes.parse.
     */
    protected FtsLogFileSize readLogFileSize(IXmlReader reader) {
        IDateTime timePoint = dateTimeFromText.convert(reader.getAttr("point"));
        final long fileSize = NumBytes.parse(reader.getAttr("size"));
        return new FtsLogFileSize(timePoint, fileSize);
    }
    
    public FtsLogCountsByType readLogCountsByType(XmlInputStream stream) {
        IXmlReader reader = stream.getReader();

        // The root must be "countsByType", and each "add" element under its "counts" child
        // contributes one type/count pair. Example: adds of A=3 and B=5 give a two-entry map and a
        // total of 8. The "totalCount" attribute that writeLogCountsByType emits is not consulted.
        ensureStartTag(reader, "countsByType", 1);

        // Total is accumulated from the individual counts
        BoxedLong totalCount = BoxedLong.of(0L);
        IDateTime from = dateTimeFromText.convert(reader.getAttr("from"));
        IDateTime to = dateTimeFromText.convert(reader.getAttr("to"));

        reader.stepDown();
        // Only the first child is checked, so any other first child fails even if "counts" appears
        // later.
        if (!reader.getTagName().equals("counts")) 
            throw new FtsXmlTagNotFoundException("counts");
        
        reader.stepDown();

        Map<String, Long> stat = new HashMap<>();
        reader.readSiblings(r -> { 
            if (reader.getTagName().equals("add")) {
                final String type = reader.getAttr("type");
                final long count = reader.getLongAttr("count");
                // For a repeated type, the map keeps the last count while the total adds every
                // occurrence. For example, A=2 followed by A=4 leaves A=4 in the map and a total
                // of 6.
                stat.put(type, count);
                totalCount.value += count;
            }
        });

        return new FtsLogCountsByType(stat, totalCount.value, from, to);
    }
    
    /**
     * Each stream-level writer passes a callback to writeDocument, which supplies the IXmlWriter
     * used by the matching overload below.
     */
    public void writeLogRecords(OutputStream stream, 
            Enumeration<FtsLogRecord> records) throws FtsSerializeException {
        writeDocument(stream, w -> writeLogRecords(w, records));
    }

    @Override
    public void writeLogEvents(OutputStream stream, Enumeration<FtsLogEvent> events)
            throws FtsSerializeException {
        writeDocument(stream, w -> writeLogEvents(w, events));
    }

    public void writeLogTotalSize(OutputStream stream, FtsLogTotalSize size, NumBytesFormat format)
            throws FtsSerializeException {
        writeDocument(stream, w -> writeLogTotalSize(w, size, format));
    }
    
    public void writeLogCountsByType(OutputStream stream, FtsLogCountsByType counts)
            throws FtsSerializeException {
        writeDocument(stream, (w) -> { writeLogCountsByType(w, counts); });
    }

    /**
     * Consumes the enumeration fully. An empty enumeration still produces an empty "records" root.
     */
    public void writeLogRecords(IXmlWriter writer, 
            Enumeration<FtsLogRecord> records) {
        String tagRoot = "records";
        writer.startTag(tagRoot);
        while (records.hasMoreElements()) {
            writeOneLogRecord(writer, records.nextElement());
        }
        writer.endTag(tagRoot);
    }

    public void writeLogEvents(IXmlWriter writer, Enumeration<FtsLogEvent> events) {
        String tagRoot = "events";
        writer.startTag(tagRoot);
        while (events.hasMoreElements()) {
            writeOneLogEvent(writer, events.nextElement());
        }
        writer.endTag(tagRoot);
    }

    /**
     * Produces the shape readOneLogRecord parses: the time in "t", the type name in "e", and the
     * record text as the element body.
     */
    public void writeOneLogRecord(IXmlWriter writer, FtsLogRecord record) {
        String tagName = "r";
        writer.startTag(tagName);
        writer.writeAttr("t", dateTimeToText.convert(record.time));
        writer.writeAttr("e", record.type.toString());
        writer.writeText(record.record);
        writer.endTag(tagName);
    }
    
    public void writeOneLogEvent(IXmlWriter writer, FtsLogEvent event) {
        String tagName = "e";
        writer.startTag(tagName);
        writer.writeAttr("t", event.type.toString());
        writer.writeText(event.record);
        writer.endTag(tagName);
    }

    /**
     * One NumBytesToString is built per call and used for the total and for every file, so all
     * sizes in one document share a format.
     */
    public void writeLogTotalSize(IXmlWriter writer, FtsLogTotalSize size, NumBytesFormat format) {
        NumBytesToString numBytesToStr = numBytesToString(format);
         
        final String tagRoot = "sizes";
        writer.startTag(tagRoot);
        writer.writeAttr("total", numBytesToStr.format(size.totalSize));
        writer.writeAttr("from", dateTimeToText.convert(size.fromInclusive));
        writer.writeAttr("to", dateTimeToText.convert(size.toInclusive));
        
        // "files" is written even when size.files is empty, and readLogTotalSize then returns an
        // empty list.
        writer.startTag("files");
        for (FtsLogFileSize log : size.files) {
            writer.startTag("log");
            writer.writeAttr("size", numBytesToStr.format(log.fileSize));
            writer.writeAttr("point", dateTimeToText.convert(log.timePoint));
            writer.endTag("log");
        }
        writer.endTag("files");
        writer.endTag(tagRoot);
    }
    
    /**
     * The "count" attribute on "counts" holds the number of map entries, and each entry becomes
     * one "add" element. Entry order follows the map's iteration order.
     */
    public void writeLogCountsByType(IXmlWriter writer, FtsLogCountsByType counts) {
        final String tagRoot = "countsByType";
        writer.startTag(tagRoot);
        writer.writeAttr("totalCount", counts.totalCount);
        writer.writeAttr("from", dateTimeToText.convert(counts.fromInclusive));
        writer.writeAttr("to", dateTimeToText.convert(counts.toExclusive));
        
        writer.startTag("counts");
        writer.writeAttr("count", counts.counts.size());
        counts.counts.forEach((type, count) -> {
            writer.startTag("add");
            writer.writeAttr("type", type);
            writer.writeAttr("count", count);
            writer.endTag("add");
        });
        writer.endTag("counts");
        
        writer.endTag(tagRoot);
    }
}
