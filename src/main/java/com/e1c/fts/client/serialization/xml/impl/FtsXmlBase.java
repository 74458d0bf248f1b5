/*
 * Shared base for the XML serializers. It writes a whole document through a callback, builds
 * byte-count formatters and checks that a required tag is present. The mutable encoding and
 * autoIndent fields set how writeDocument starts each document.
 */
package com.e1c.fts.client.serialization.xml.impl;

import com.e1c.core.text.NumBytes;
import com.e1c.fts.api.exception.FtsSerializeException;
import com.e1c.fts.api.exception.FtsXmlTagNotFoundException;
import com.e1c.fts.api.serialization.IFtsXmlRoot;
import com.e1c.fts.api.serialization.NumBytesFormat;
import com.e1c.xml.IXmlReader;
import com.e1c.xml.IXmlWriter;
import com.e1c.xml.XmlTools;

import java.io.OutputStream;
import java.util.Locale;
import java.util.function.Consumer;

public class FtsXmlBase implements IFtsXmlRoot {
    /**
     * Starts from the Encoding constant inherited through IFtsXmlRoot; subclasses may reassign it
     * before writing.
     */
    protected String encoding = Encoding;
    protected boolean autoIndent = true;

    public void writeDocument(OutputStream stream, Consumer<IXmlWriter> write)
        throws FtsSerializeException
    {
        // Opened outside the try, so a failure while starting the document is not wrapped in
        // FtsSerializeException.
        IXmlWriter writer = XmlTools.startDocument(stream, encoding, autoIndent);
        try {
            write.accept(writer);
            writer.endDocument();
        } catch(FtsSerializeException err) {
            throw err;
        } catch(Exception er) {
            throw new FtsSerializeException(null, er);
        }
    }

    protected NumBytesToString numBytesToString(NumBytesFormat format) {
        // Strict yields plain decimal digits, for example 1048576 becomes "1048576". Any other
        // format, including null, goes through NumBytes.format with " " and Locale.ROOT.
        if (format == NumBytesFormat.Strict) {
            return n -> Long.toString(n);
        } else {
            return n -> NumBytes.format(n, " ", Locale.ROOT);
        }
    }

    public void ensureStartTag(IXmlReader reader, String tag, int depth) {
        if (!reader.findTag(tag, depth)) throw new FtsXmlTagNotFoundException(tag);
    }

    public static interface NumBytesToString {
        String format(long bytes);
    }
}
