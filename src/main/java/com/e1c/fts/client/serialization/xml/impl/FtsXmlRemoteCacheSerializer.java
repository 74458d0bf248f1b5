/*
 * Converts remote-cache payloads between streams and XML: key/value lists, maps and single
 * entries, key sets, single keys and compare-and-exchange requests. Each stream-level reader wraps
 * the stream in an XmlInputStream and, in most cases, first advances to the first significant
 * token. It then hands the reader to a matching reader-level method, wrapping any failure other
 * than FtsDeserializeException in one. Each stream-level writer passes a lambda to writeDocument
 * that calls the matching writer-level method. The reader-level methods accept both shapes the
 * writers can emit for a kv entry: a value attribute or a nested value tag.
 */
package com.e1c.fts.client.serialization.xml.impl;

import com.e1c.base.BoxedValue;
import com.e1c.base.KeyValue;
import com.e1c.core.collection.KnownSize;
import com.e1c.fts.api.exception.FtsDeserializeException;
import com.e1c.fts.api.exception.FtsSerializeException;
import com.e1c.fts.api.serialization.IFtsRemoteCacheReader;
import com.e1c.fts.api.serialization.IFtsRemoteCacheWriter;
import com.e1c.xml.IXmlReader;
import com.e1c.xml.IXmlWriter;
import com.e1c.xml.XmlInputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Declares no fields of its own, so each call depends only on its arguments and the reader or
 * writer it is given.
 */
public class FtsXmlRemoteCacheSerializer extends FtsXmlBase implements IFtsRemoteCacheWriter, IFtsRemoteCacheReader {

	//region FtsXmlRemoteCacheSerializer.Reader

	public List<Map.Entry<String, String>> readKeyValueList(InputStream stream) throws FtsDeserializeException {
		XmlInputStream xml = new XmlInputStream(stream);
		try {
			// Positioning on the first significant token lets the delegate's isStartTag check
			// match the root element directly; otherwise ensureStartTag has to search for it.
			xml.getReader().nextSignificantToken();
			return readKeyValueList(xml.getReader());
		} catch (FtsDeserializeException ex) {
			// An FtsDeserializeException is rethrown unchanged so it is not wrapped twice; any
			// other exception is wrapped below with a null message.
			throw ex;
		} catch (Exception ex) {
			throw new FtsDeserializeException(null, ex);
		}
	}

	@Override
	public Map<String, String> readKeyValueMap(InputStream stream) throws FtsDeserializeException {
		XmlInputStream xml = new XmlInputStream(stream);
		try {
			IXmlReader reader = xml.getReader();
			reader.nextSignificantToken();

			HashMap<String, String> result = new HashMap<>();
			// Uses the consumer overload to fill the map directly. With duplicate keys the later
			// entry wins: entries a=1 then a=2 yield a→2. A kv with no value stores a null value.
			readKeyValueList(reader, kv -> {
				result.put(kv.getKey(), kv.getValue());
			}, "keyValueList");
			return result;
		} catch (FtsDeserializeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new FtsDeserializeException(null, ex);
		}
	}

	@Override
	public Map.Entry<String, String> readKeyValueEntry(InputStream stream) throws FtsDeserializeException {
		XmlInputStream xml = new XmlInputStream(stream);
		try {
			xml.getReader().nextSignificantToken();
			return readKeyValueEntry(xml.getReader());
		} catch (FtsDeserializeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new FtsDeserializeException(null, ex);
		}
	}

	@Override
	public Set<String> readKeySet(InputStream stream) throws FtsDeserializeException {
		XmlInputStream xml = new XmlInputStream(stream);
		try {
			xml.getReader().nextSignificantToken();
			return readKeySet(xml.getReader(), new HashSet<>());
		} catch (FtsDeserializeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new FtsDeserializeException(null, ex);
		}
	}

	public String readKey(InputStream stream) throws FtsDeserializeException {
		XmlInputStream xml = new XmlInputStream(stream);
		try {
			IXmlReader reader = xml.getReader();
			// Skips the nextSignificantToken step and relies on ensureStartTag to reach the key
			// tag; the result is that tag's text content.
			ensureStartTag(reader, "key", 1);
			return reader.readTextBlockWithComments().fetchText();
		} catch (FtsDeserializeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new FtsDeserializeException(null, ex);
		}
	}

	/**
	 * Returns nothing; it appends the parsed entries to the two caller-supplied lists.
	 */
	public void readCompareAndExchangeValues(InputStream stream,
	                                         List<Map.Entry<String, String>> expectedValues,
	                                         List<Map.Entry<String, String>> newValues) {
		XmlInputStream xml = new XmlInputStream(stream);
		try {
			xml.getReader().nextSignificantToken();
			readCompareAndExchangeValues(xml.getReader(), expectedValues, newValues);
		} catch (FtsDeserializeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new FtsDeserializeException(null, ex);
		}
	}

	/**
	 * Returns null when the casValue element has no children.
	 */
	public CompareAndExchange readCompareAndExchangeValue(InputStream stream) {
		XmlInputStream xml = new XmlInputStream(stream);
		try {
			xml.getReader().nextSignificantToken();
			return readCompareAndExchangeValue(xml.getReader());
		} catch (FtsDeserializeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new FtsDeserializeException(null, ex);
		}
	}

	//endregion

	//region FtsXmlRemoteCacheSerializer.StreamReader

	public List<Map.Entry<String, String>> readKeyValueList(IXmlReader reader) {
		return readKeyValueList(reader, new ArrayList<>(), "keyValueList");
	}

	/**
	 * Appends to the caller's list and returns that same list, so existing entries are kept ahead
	 * of the new ones.
	 */
	public List<Map.Entry<String, String>> readKeyValueList(IXmlReader reader, List<Map.Entry<String, String>> out, String listTagName) {
		readKeyValueList(reader, out::add, listTagName);
		return out;
	}

	public void readKeyValueList(IXmlReader reader, Consumer<Map.Entry<String, String>> next, String listTagName) {
		// The reader may already be on the list tag, for example when called from
		// readCompareAndExchangeValues; only otherwise is ensureStartTag used to locate it.
		if (!reader.isStartTag(listTagName)) {
			ensureStartTag(reader, listTagName, 1);
		}

		// A list element with no children never invokes the consumer, so the caller sees an empty
		// result.
		if (!reader.stepDown()) {
			return;
		}
		// Each child is passed to readKeyValueEntry, which expects a kv tag; a child with another
		// name triggers its ensureStartTag search.
		reader.readSiblings(child -> {
			Map.Entry<String, String> entry = readKeyValueEntry(child);
			next.accept(entry);
		});
	}

	protected Map.Entry<String, String> readKeyValueEntry(IXmlReader reader) {
		if (!reader.isStartTag("kv")) {
			ensureStartTag(reader, "kv", 1);
		}

		String attrKey = reader.tryGetAttr("key");
		String attrValue = reader.tryGetAttr("value");
		// Fast path for the short-value form the writer emits, where both key and value are
		// attributes.
		if (attrValue != null && attrKey != null) {
			return KeyValue.of(attrKey, attrValue);
		}

		if (!reader.stepDown()) {
			// With no children, the result carries the key attribute exactly as read and a null
			// value.
			return KeyValue.of(attrKey, null);
		}

		// Boxes are needed because the lambda below cannot assign local variables.
		BoxedValue<String> tagKey = BoxedValue.of(null),
				tagValue = BoxedValue.of(null);
		// The switch acts only on value and key children; it takes no action for any other tag
		// name.
		reader.readSiblings(child -> {
			switch (child.getTagName()) {
				case "value":
					tagValue.value = child.readTextBlockWithComments().fetchText();
					break;
				case "key":
					tagKey.value = child.readTextBlockWithComments().fetchText();
					break;
			}
		});

		// A key attribute takes precedence over a key child tag. In this path the value comes only
		// from a value child tag. For example, <kv value="x"><key>k</key></kv> reaches here and
		// yields (k, null).
		if (attrKey == null) {
			attrKey = tagKey.value;
		}
		if (attrKey == null) {
			throw new FtsDeserializeException("Attribute or tag with name 'key' is required.");
		}
		return KeyValue.of(attrKey, tagValue.value);
	}

	public Set<String> readKeySet(IXmlReader reader, HashSet<String> out) {
		if (!reader.isStartTag("keys")) {
			ensureStartTag(reader, "keys", 1);
		}

		// The stepDown result is ignored here, unlike the other readers. Children other than key
		// are passed over, and duplicate keys collapse in the set.
		reader.stepDown();

		reader.readSiblings(child -> {
			if (child.getTagName().equals("key")) {
				out.add(child.readTextBlockWithComments().fetchText());
			}
		});
		return out;
	}

	public void readCompareAndExchangeValues(IXmlReader reader,
	                                         List<Map.Entry<String, String>> expectedValues,
	                                         List<Map.Entry<String, String>> newValues) {

		if (!reader.isStartTag("casValues")) {
			ensureStartTag(reader, "casValues", 1);
		}

		if (!reader.stepDown()) {
			return;
		}

		reader.readSiblings(child -> {
			switch (child.getTagName()) {
				case "expected":
					// The child's own tag name is passed as the list tag, so readKeyValueList's
					// isStartTag check matches at once and the entries land in the matching list.
					readKeyValueList(child, expectedValues, child.getTagName());
					break;
				case "new":
					readKeyValueList(child, newValues, child.getTagName());
					break;
			}
		});
	}

	public CompareAndExchange readCompareAndExchangeValue(IXmlReader reader) {
		if (!reader.isStartTag("casValue")) {
			ensureStartTag(reader, "casValue", 1);
		}

		if (!reader.stepDown()) {
			return null;
		}

		// Absent expected or new tags leave those fields as the new object holds them; only key is
		// enforced below.
		CompareAndExchange result = new CompareAndExchange();
		reader.readSiblings(child -> {
			switch (child.getTagName()) {
				case "key":
					result.key = child.readTextBlockWithComments().fetchText();
					break;
				case "expected":
					result.expectedValue = child.readTextBlockWithComments().fetchText();
					break;
				case "new":
					result.newValue = child.readTextBlockWithComments().fetchText();
					break;
			}
		});

		if (result.key == null) {
			throw new FtsDeserializeException("Tag with name 'key' is required.");
		}
		return result;
	}

	//endregion

	//region FtsXmlRemoteCacheSerializer.Writer

	@Override
	public void writeKeyValueList(OutputStream stream, Iterable<Map.Entry<String, String>> list) throws FtsSerializeException {
		writeDocument(stream, w -> writeKeyValueList(w, list));
	}

	@Override
	public void writeKeyValueEntry(OutputStream stream, Map.Entry<String, String> kv) {
		writeDocument(stream, w -> writeKeyValueEntry(w, kv));
	}

	@Override
	public void writeKeySet(OutputStream stream, Iterable<String> keys) {
		writeDocument(stream, w -> writeKeySet(w, keys));
	}

	@Override
	public void writeKey(OutputStream stream, String key) {
		writeDocument(stream, w -> writeKey(w, key));
	}

	@Override
	public void writeCompareAndExchangeValues(OutputStream stream,
	                                          List<Map.Entry<String, String>> expectedValues,
	                                          List<Map.Entry<String, String>> newValues) {
		writeDocument(stream, w -> writeCompareAndExchangeValues(w, expectedValues, newValues));
	}

	@Override
	public void writeCompareAndExchangeValue(OutputStream stream, String key, String expectedValue, String newValue) {
		writeDocument(stream, w -> writeCompareAndExchangeValue(w, key, expectedValue, newValue));
	}

	//endregion

	//region FtsXmlRemoteCacheSerializer.StreamWriter

	public void writeKeyValueList(IXmlWriter writer, Iterable<Map.Entry<String, String>> list) {
		writeKeyValueList(writer, list, "keyValueList");
	}

	public void writeKeyValueList(IXmlWriter writer, Iterable<Map.Entry<String, String>> list, String listTagName) {
		// The element name is a parameter, so the same layout serves keyValueList and the expected
		// and new blocks of a compare-and-exchange.
		writer.startTag(listTagName);

		int count = KnownSize.getKnownSize(list);
		// The count attribute is written only when getKnownSize reports a positive size, so an
		// empty list carries no count.
		if (count > 0) {
			writer.writeAttr("count", count);
		}

		for (Map.Entry<String, String> kv : list) {
			writeKeyValueEntry(writer, kv);
		}
		writer.endTag(listTagName);
	}

	public void writeKeyValueEntry(IXmlWriter writer, Map.Entry<String, String> kv) {
		String key = kv.getKey();
		String value = kv.getValue();
		// An entry with a null key is dropped without writing any tag; it would be rejected on
		// read anyway.
		if (key == null) {
			return;
		}

		writer.startTag("kv");
		writer.writeAttr("key", key);
		// A null value writes no value at all, which reads back as a null value. At the boundary,
		// a 256-character value becomes an attribute and a 257-character value becomes a nested
		// tag.
		if (value != null) {
			// short values go into an attribute, long ones into a nested tag
			if (value.length() <= 256) {
				writer.writeAttr("value", value);
			} else {
				writeValue(writer, "value", value);
			}
		}
		writer.endTag("kv");
	}

	public void writeKeySet(IXmlWriter writer, Iterable<String> keys) {
		writer.startTag("keys");

		// The count is written under the same positive-size rule as in writeKeyValueList.
		int size = KnownSize.getKnownSize(keys);
		if (size > 0) {
			writer.writeAttr("count", size);
		}

		for (String key : keys) {
			writeKey(writer, key);
		}
		writer.endTag("keys");
	}

	public void writeCompareAndExchangeValues(IXmlWriter writer,
	                                          List<Map.Entry<String, String>> expectedValues,
	                                          List<Map.Entry<String, String>> newValues) {
		writer.startTag("casValues");
		// Expected values come before new ones. The reader dispatches by tag name, so it does not
		// depend on this order.
		writeKeyValueList(writer, expectedValues, "expected");
		writeKeyValueList(writer, newValues, "new");
		writer.endTag("casValues");
	}

	public void writeCompareAndExchangeValue(IXmlWriter writer, String key, String expectedValue, String newValue) {
		writer.startTag("casValue");

		// The key is always written because readCompareAndExchangeValue throws without it. A null
		// expected or new value is omitted entirely.
		writer.writeSimpleTag("key", key);
		if (expectedValue != null) {
			writeValue(writer, "expected", expectedValue);
		}
		if (newValue != null) {
			writeValue(writer, "new", newValue);
		}

		writer.endTag("casValue");
	}

	/**
	 * Used for long kv values and for compare-and-exchange values; the reader takes this text via
	 * readTextBlockWithComments.
	 */
	protected void writeValue(IXmlWriter writer, String tagName, String value) {
		writer.startTag(tagName);
		writer.writeTextStrictly(value);
		writer.endTag(tagName);
	}

	/**
	 * Emits one key element per key, matching what readKeySet and readKey look for.
	 */
	protected void writeKey(IXmlWriter writer, String key) {
		writer.startTag("key");
		writer.writeTextStrictly(key);
		writer.endTag("key");
	}

	//endregion
}
