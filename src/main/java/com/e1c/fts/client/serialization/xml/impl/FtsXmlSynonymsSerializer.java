/*
 * Reads and writes synonym dictionaries as XML: a root synonyms element with a type attribute,
 * holding group elements that each list synonyms. Reading is lazy. The stream entry point
 * positions a reader on the root, the reader entry point checks that tag and reads the type, and
 * the returned enumeration then parses one group per pull through readGroup. Writing emits the
 * root and drains the given enumeration through writeGroup, closing it afterwards. A group is
 * written as plain separated text unless it holds a phrase, in which case each synonym gets its
 * own add child.
 */
package com.e1c.fts.client.serialization.xml.impl;

import com.e1c.base.exception.UncheckedError;
import com.e1c.core.io.Io;
import com.e1c.core.text.Regexes;
import com.e1c.core.text.Str;
import com.e1c.fts.api.dictionaries.FtsSynonymDictionaryType;
import com.e1c.fts.api.dictionaries.IFtsSynonymEnumeration;
import com.e1c.fts.api.dictionaries.Synonym;
import com.e1c.fts.api.dictionaries.SynonymPhrase;
import com.e1c.fts.api.dictionaries.SynonymWord;
import com.e1c.fts.api.exception.FtsDeserializeException;
import com.e1c.fts.api.exception.FtsSerializeException;
import com.e1c.fts.api.exception.FtsXmlTagNotFoundException;
import com.e1c.fts.api.serialization.IFtsSynonymsReader;
import com.e1c.fts.api.serialization.IFtsSynonymsWriter;
import com.e1c.xml.IComplexTag;
import com.e1c.xml.ISimpleTag;
import com.e1c.xml.IXmlReader;
import com.e1c.xml.IXmlTag;
import com.e1c.xml.IXmlWriter;
import com.e1c.xml.XmlInputStream;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

public class FtsXmlSynonymsSerializer extends FtsXmlBase implements IFtsSynonymsWriter, IFtsSynonymsReader {

    @Override
    public IFtsSynonymEnumeration readSynonyms(InputStream stream) throws FtsDeserializeException {
        try {
            stream = Io.tryWrapToBufferedStream(stream);
            return this.readSynonyms(new XmlInputStream(stream));
        } catch (FtsDeserializeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new FtsDeserializeException(null, ex);
        }
    }

    /**
     * Precondition: the reader sits on the synonyms start tag. The closeable is released only by
     * the returned enumeration's close, so the caller must close the enumeration to free the
     * input; a null closeable is allowed.
     */
    public IFtsSynonymEnumeration readSynonyms(IXmlReader reader, Closeable closeable)
            throws FtsDeserializeException {

        if (!"synonyms".equals(reader.getTagName())) {
            throw new FtsXmlTagNotFoundException("synonyms");
        }

        // The type attribute is read before stepDown, while the reader is still on the root
        // element.
        final FtsSynonymDictionaryType type = readDictionaryType(reader);
        reader.stepDown();
        // Siblings are pulled lazily, so no group is parsed until hasMoreElements is called.
        Enumeration<IXmlReader> tags = reader.readSiblings();

        return new IFtsSynonymEnumeration() {

            // One-slot lookahead: holds a group that hasMoreElements parsed and nextElement has
            // not yet returned; null means nothing is buffered.
            List<Synonym> group = null;

            @Override
            public boolean hasMoreElements() {
                // Repeated calls without nextElement keep returning true and do not advance the
                // sibling enumeration.
                if (this.group != null) {
                    return true;
                }
                while (tags.hasMoreElements()) {
                    IXmlReader r = tags.nextElement();
                    switch (r.getTagName()) {
                    case "group":
                        // readGroup returns null for a group with no synonyms, so such a group
                        // yields no element and the loop moves on to the next sibling.
                        this.group = readGroup(r.readTag());
                        if (this.group != null) {
                            return true;
                        }
                        continue;
                    default:
                        r.skipTag();
                        continue;
                    }
                }
                return false;
            }

            @Override
            public List<Synonym> nextElement() {
                if (!hasMoreElements()) {
                    throw new NoSuchElementException();
                }
                // Clearing the slot makes the next hasMoreElements call read further siblings
                // instead of returning the same group again.
                List<Synonym> value = this.group;
                this.group = null;
                return value;
            }

            @Override
            public void close() {
                if (closeable != null) {
                    try {
                        closeable.close();
                    } catch (IOException e) {
                        // The overriding close declares no checked exceptions, so an IOException
                        // from closing is rethrown unchecked.
                        throw UncheckedError.wrapError(e);
                    }
                }
            }

            @Override
            public FtsSynonymDictionaryType getDictionaryType() {
                return type;
            }
        };
    }

    @Override
    public void writeSynonyms(OutputStream stream, IFtsSynonymEnumeration dict) throws FtsSerializeException {
        writeDocument(stream, (writer) -> {
            writeSynonyms(writer, dict);
        });
    }

    /**
     * The dictionary is closed in finally even when writing fails, so this method takes over
     * closing dict from the caller. The type attribute is the lowercased toString of the
     * dictionary type. Any exception is rethrown through UncheckedError.wrapError.
     */
    public void writeSynonyms(IXmlWriter writer, IFtsSynonymEnumeration dict) {
        try {
            writer.startTag("synonyms");
            writer.writeAttr("type", dict.getDictionaryType().toString().toLowerCase());

            while (dict.hasMoreElements()) {
                writeGroup(writer, dict.nextElement());
            }

            writer.endTag("synonyms");
        } catch (Exception e) {
            throw UncheckedError.wrapError(e);
        } finally {
            dict.close();
        }
    }

    /**
     * A missing type attribute defaults to dynamic. Only the value static, in any letter case,
     * gives Static; every other value falls back to Dynamic.
     */
    protected FtsSynonymDictionaryType readDictionaryType(IXmlReader reader) {
        final String typeAttr = reader.tryGetAttr("type", "dynamic").toLowerCase();
        FtsSynonymDictionaryType type = FtsSynonymDictionaryType.Dynamic;
        if (typeAttr.equals("static")) {
            type = FtsSynonymDictionaryType.Static;
        }
        return type;
    }

    protected IFtsSynonymEnumeration readSynonyms(XmlInputStream stream) throws FtsDeserializeException {
        IXmlReader reader = stream.getReader();
        // The XmlInputStream itself is passed on as the closeable, so closing the returned
        // enumeration closes the input.
        ensureStartTag(reader, "synonyms", 1);
        return readSynonyms(reader, stream);
    }

    /**
     * Text form example: "car, auto; motor car" is split at commas or semicolons together with the
     * whitespace around them into "car", "auto" and "motor car". The first two contain no space
     * and become SynonymWord; the third is split on whitespace into a two-word SynonymPhrase.
     */
    protected List<Synonym> readGroup(IXmlTag tag) {
        List<Synonym> result = new ArrayList<>();

        if (tag instanceof ISimpleTag) {
            String text = ((ISimpleTag) tag).fetchText();
            String[] group = Regexes.getPattern("[ \t\r\n]*[,;][ \t\r\n]*").split(text);
            for (String word : group) {
                if (word.indexOf(' ') == -1) {
                    result.add(new SynonymWord(word));
                } else {
                    String[] words = word.split("\\s+");
                    if (words.length > 0) {
                        result.add(SynonymPhrase.of(words));
                    }
                }
            }
        } else if (tag instanceof IComplexTag) {
            IComplexTag complexTag = (IComplexTag) tag;
            // In the child form, each simple child becomes one phrase built from its
            // whitespace-split text, even when that text is a single word. Children that are not
            // simple tags are ignored.
            complexTag.getChildren().forAll((part) -> {
                if (part instanceof ISimpleTag) {
                    String[] words = ((ISimpleTag) part).fetchText().split("\\s+");
                    if (words.length > 0) {
                        result.add(SynonymPhrase.of(words));
                    }
                }
            });
        }

        // Returning null rather than an empty list is what lets the enumeration skip empty groups.
        if (result.size() < 1) {
            return null;
        }

        return result;
    }

    /**
     * If any synonym is a phrase, every synonym, single words included, is written as its own add
     * child. Otherwise all synonyms are joined with ", " into the group text, so words a and b
     * give "a, b", which readGroup splits back into two words.
     */
    protected void writeGroup(IXmlWriter writer, List<Synonym> group) {
        boolean hasPhrase = false;
        for (Synonym s : group) {
            if (s.isPhrase()) {
                hasPhrase = true;
                break;
            }
        }

        if (hasPhrase) {
            writer.startTag("group");
            for (Synonym s : group) {
                writer.writeSimpleTag("add", s.toString());
            }
            writer.endTag("group");
        } else {
            CharSequence line = Str.join(", ", group, (synonym) -> synonym.toString());
            writer.writeSimpleTag("group", line.toString());
        }
    }
}
