/*
 * Writes and reads the XML elements shared by search queries: the user query, extra search fields,
 * index filter, attribute list, fragment and title options, and, on the read side only, session,
 * language, locale and scope. readNextTag picks a reader by the current tag name; that reader
 * fills the given FtsBaseSearchQuery in place. Unknown tags make it return false, so a caller can
 * handle them. Writers emit optional parts only when they are set, and several readers leave a
 * field untouched when its input is absent or blank, so values already in the query survive.
 */
package com.e1c.fts.client.serialization.xml.impl;

import com.e1c.base.collection.Enumerable;
import com.e1c.base.locale.LangCode;
import com.e1c.core.collection.ReadList;
import com.e1c.core.text.Str;
import com.e1c.core.text.parsers.Parser;
import com.e1c.fts.api.model.FtsBaseSearchQuery;
import com.e1c.fts.api.model.FtsFragmentsOptions;
import com.e1c.fts.api.model.FtsIndexFilter;
import com.e1c.fts.api.model.FtsPresentableTextUsage;
import com.e1c.fts.api.model.SearchField;
import com.e1c.xml.IXmlReader;
import com.e1c.xml.IXmlWriter;

import java.util.ArrayList;
import java.util.List;

public class FtsXmlBaseSearchQuerySerializer extends FtsXmlBase {
    
    /**
     * needTerms and syntaxErrorAutoRepair are written as "1" or "0", and format is left out when
     * null. The query text becomes the element content through writeTextStrictly.
     */
    public void writeUserQuery(IXmlWriter writer, FtsBaseSearchQuery query) {
        writer.startTag("query");
        {
            writer.writeAttr("getTerms", query.needTerms ? "1" : "0");

            writer.writeAttr("errorRepair", query.syntaxErrorAutoRepair ? "1" : "0");
            if (query.userQueryFormat != null) {
                writer.writeAttr("format", query.userQueryFormat);
            }

            writer.writeTextStrictly(query.userQuery);
        }
        writer.endTag("query");
    }

    public void writeAdditionSearchFields(IXmlWriter writer, FtsBaseSearchQuery query) {
        // A null or empty array writes nothing, not even an empty container.
        if (query.additionSearchFields == null || query.additionSearchFields.length == 0) {
            return;
        }
        
        writer.startTag("addSearchFields");
        for (SearchField f : query.additionSearchFields) {
            writer.startTag("field");
            {
                // The boost is written as an attribute and the name as text;
                // readAdditionSearchFields reads them back in the same layout.
                writer.writeAttr("boost", f.boost);
                writer.writeText(f.name);
            }
            writer.endTag("field");
        }
        
        writer.endTag("addSearchFields");
    }
    
    public void writeIndices(IXmlWriter writer, FtsIndexFilter indices) {
    	// Nothing is written for a null filter, a null name list or an empty list.
    	if (indices == null || indices.names == null || indices.names.size() == 0) return;
    	
    	writer.startTag("indices");
    	{
	    	// invert and regex appear only when true; readIndices treats a missing attribute as
	    	// false.
	    	if (indices.inverted) {
	    		writer.writeAttr("invert", "1");
	    	}
	    	if (indices.hasPatterns) {
	    		writer.writeAttr("regex", "1");
	    	}
	        for (String name : indices.names) {
	        	// Names rejected by Str.isNotEmpty are skipped. If every name is skipped, an
	        	// indices element with no entries is still written, and readIndices reads it back
	        	// as null.
	        	if (!Str.isNotEmpty(name)) continue;
	        	writer.writeSimpleTag("i", name);
	        }
    	}
        writer.endTag("indices");
    }
    
    public void writeAttrs(IXmlWriter writer, Enumerable<String> attrs) {
    	// Passes the container name "attrs" and item name "a"; readAttrs collects only children
    	// named "a".
    	writer.writeArray("attrs", "a", attrs.getEnumeration());
    }
    
    protected void writeFragment(IXmlWriter writer, FtsBaseSearchQuery query) {
    	writer.startTag("fragment");
    	{
	        // get is always written as "true" or "false". size, num, tag, encoder and
	        // presentableTextUsage follow only when fragmentsOpt is set.
	        writer.writeAttr("get", query.needFragments ? "true" : "false"); 
	        
	        if (query.fragmentsOpt != null) {
	            FtsFragmentsOptions opt = query.fragmentsOpt;
	            
	            writer.writeAttr("size", opt.fragmentSize);
	            writer.writeAttr("num",  opt.maxNumFragments);
	            
	            writer.startTag("tag");
	            {
	                writer.writeAttr("open", opt.openTag);
	                writer.writeAttr("close", opt.closeTag);
	            }
	            writer.endTag("tag");
	            
	            writer.writeSimpleTag("encoder", opt.encoder);

                writer.startTag("presentableTextUsage");
                writer.writeAttr("mode", opt.presentableTextUsage);
                writer.endTag("presentableTextUsage");
	        }
    	}
    	writer.endTag("fragment");
    }

    protected void writeTitle(IXmlWriter writer, FtsBaseSearchQuery query) {
    	// A null needTitles leaves the element out, which keeps "not specified" apart from false;
    	// readTitle assigns only when the get attribute is present.
    	if (query.needTitles == null) return;

    	writer.startTag("title");
    	{
	   		writer.writeAttr("get", query.needTitles.booleanValue() ? "true" : "false");
    	}
    	writer.endTag("title");
    }

    public FtsBaseSearchQuery readUserQuery(IXmlReader reader, FtsBaseSearchQuery query) {
    	// A missing getTerms or errorRepair attribute reads as false, and a missing format reads
    	// as null.
    	query.needTerms = reader.getBooleanAttr("getTerms", false);
        
    	query.userQueryFormat = reader.tryGetAttr("format", null);
        query.syntaxErrorAutoRepair = reader.getBooleanAttr("errorRepair", false);
        
        query.userQuery = reader.readCleanText().toString();
        return query;
    }
    
    public String readSession(IXmlReader reader) {
        return reader.readCleanText().toString();
    }

    public LangCode readLanguage(IXmlReader reader) {
        String s = reader.readCleanText().toString();
        // A code the LangCode constructor rejects becomes LangCode.Empty, so one bad language does
        // not fail the whole query.
        try {
            return new LangCode(s);
        } catch (IllegalArgumentException e) {
            return LangCode.Empty;
        }
    }

    public String readLocale(IXmlReader reader) {
        return reader.readCleanText().toString();
    }

    public String readScopeQuery(IXmlReader reader) {
        return reader.readCleanText().toString();
    }

    public boolean readNextTag(IXmlReader reader, FtsBaseSearchQuery query) {
        String tagName = reader.getTagName();
        // An empty name means there is no element to dispatch.
        if (tagName.isEmpty()) return false;
        
        switch(tagName) {
            case "query":
                readUserQuery(reader, query);
                return true;
            case "scope":
                query.scopeQuery = readScopeQuery(reader);
                return true;
            case "indices":
                query.indices = readIndices(reader);
                return true;
                
            case "attrs":
                // The list from readAttrs is wrapped with ReadList.of before being stored.
                query.attrs = ReadList.of(readAttrs(reader));
                return true;
                
            case "session":
                query.session = readSession(reader);
                return true;
                
            case "language":
                query.language = readLanguage(reader);
                return true;
            case "locale":
                query.locale = readLocale(reader);
                return true;
            // Both spellings are accepted here, though writeFragment emits only "fragment".
            case "fragments":
            case "fragment":
                readFragments(reader, query);
                return true;
            case "addSearchFields":
                readAdditionSearchFields(reader, query);
                return true;
            case "title":
                readTitle(reader, query);
                return true;
        }
        
        // An unknown tag returns false without touching the reader, leaving the element to the
        // caller.
        return false;
    }

    public void readTitle(IXmlReader reader, FtsBaseSearchQuery query) {
        // A missing get attribute gives null here, so needTitles keeps its current value.
        Boolean get = reader.getBooleanAttr("get");
        if (get != null) {
            query.needTitles = get;
        }
    }

    public void readFragments(IXmlReader reader, FtsBaseSearchQuery query) {
        reader.readAttrs((String name, String value) -> {
            switch(name) {
                case "get": 
                    query.needFragments = reader.tryParseBoolean(value, false);
                    break;
                    
                case "size":
                {
                    // An unparseable value gives -1 and is ignored. For example, size="200" stores
                    // 200 through initFragmentOpt(), size="0" clears needFragments and leaves
                    // fragmentSize as it was, and size="x" changes nothing.
                    int size = Parser.IntParser.tryParse(value, -1);
                    
                    // a zero size turns fragments off
                    if (size > 0) { 
                        query.initFragmentOpt().fragmentSize = size;
                    } else if (size == 0) {
                        query.needFragments = false;
                    }
                } break;
                
                case "num":
                {
                    int num = Parser.IntParser.tryParse(value, -1);
                    
                    // Only positive counts are stored; unlike size, a zero num does not turn
                    // fragments off.
                    if (num > 0) { 
                        query.initFragmentOpt().maxNumFragments = num;
                    }
                } break;
                
                case "short": 
                    // short only sets needFragments and leaves the size alone.
                    query.needFragments = reader.tryParseBoolean(value, false);
                    break;

                case "long": 
                    query.needFragments = reader.tryParseBoolean(value, false);
                    // long fragments are three times the current size
                    if (query.needFragments) {
                        query.initFragmentOpt().fragmentSize *= 3;
                    }
                    break;
            }
        });

        // Attributes are already applied at this point, so an element without children is skipped
        // and the method ends.
        if (!reader.stepDown()) {
            reader.skipTag();
            return;
        }
        
        reader.readSiblings(r -> {
            switch(r.getTagName()) {
                case "tag":
                {
                    String open = r.tryGetAttr("open", null);
                    String close = r.tryGetAttr("close", null);
                    
                    // open and close are applied independently; a missing one keeps its current
                    // value.
                    if (open != null)  {
                        query.initFragmentOpt().openTag = open;
                    }
                    
                    if (close != null) {
                        query.initFragmentOpt().closeTag = close;
                    }
                } break;
                
                case "encoder":
                {
                    String encoder = r.readCleanText().toString();
                    // An empty encoder text is ignored rather than clearing the encoder.
                    if (!encoder.isEmpty()) {
                        query.initFragmentOpt().encoder = encoder;
                    }
                } break;

                case "presentableTextUsage":
                {
                    String mode = r.tryGetAttr("mode", "");
                    if (!mode.isEmpty()) {
                        // Enum.valueOf matches constant names exactly and throws
                        // IllegalArgumentException for any other mode.
                        query.initFragmentOpt().presentableTextUsage = FtsPresentableTextUsage.valueOf(mode);
                    }
                } break;
            }
        });
    }
    
    public void readAdditionSearchFields(IXmlReader reader, FtsBaseSearchQuery query) {
        if (!reader.stepDown()) {
            reader.skipTag();
            return;
        }
        
        List<SearchField> fields = new ArrayList<>(4);
        
        reader.readSiblings(r -> {
            String sBoost = r.tryGetAttr("boost");
            String name = r.readCleanText().toString().trim();
            
            if (!name.isEmpty()) {
                // A boost that does not parse falls back to 1.0f: boost="2.5" gives 2.5 and
                // boost="x" gives 1.0.
                float boost = Parser.FloatParser.tryParse(sBoost, 1.0f); 
                fields.add(new SearchField(name, boost));
            }
        });
        
        // An empty result leaves additionSearchFields as it was instead of storing an empty array.
        if (!fields.isEmpty()) {
            query.additionSearchFields = fields.toArray(new SearchField[fields.size()]);
        }
    }

    public List<String> readAttrs(IXmlReader reader) {
        List<String> attrs = new ArrayList<>();
        
        reader.checkStartTag();
        reader.stepDown();
        
        reader.readSiblings(p -> {
            // Children with any other name are ignored; values are trimmed, and empty ones are
            // dropped.
            if ("a".equals(p.getTagName())) {
                String attr = p.readRawText().toString().trim();
                if (attr.length() != 0) {
                    attrs.add(attr);
                }
            }
        });
        
        return attrs;
    }
    
    public FtsIndexFilter readIndices(IXmlReader reader) {
    	reader.checkStartTag();
    	
    	FtsIndexFilter filter = new FtsIndexFilter();
    	
    	// Only invert and regex are recognized; other attributes are ignored.
    	reader.readAttrs((String k, String v) -> {
    		if (k.equals("invert")) {
    			filter.inverted = reader.tryParseBoolean(v, false);
    		} else if (k.equals("regex")) {
    			filter.hasPatterns = reader.tryParseBoolean(v, false);
    		}
    	});
    	
    	reader.stepDown();
    	// Every child counts as a name whatever its tag; names are trimmed, and empty ones are
    	// dropped.
    	reader.readSiblings(p -> {
    		String name = p.readRawText().toString().trim();
    		if (name.length() != 0) {
    			filter.names.add(name);
    		}
    	});

    	// With no usable names the result is null rather than an empty filter, and readNextTag
    	// stores that null in query.indices.
    	if (filter.names.size() == 0) return null;
    	
    	return filter;
    }
    
}
