/*
 * Checks that the XML writers of FtsXmlSerializer produce streams their matching readers turn back
 * into equal objects. Each test writes through the io helper into an in-memory buffer, reads the
 * bytes back, and compares with assertEquals or assertArrayEquals. Lazy enumerations that come
 * back are copied into lists by drain, which also closes them. The schema, docs, en, synonyms and
 * decompositions helpers build the inputs, and the field s supplies each writer and reader pair.
 * Some tests repeat for every NumBytesFormat value, and the last one pushes markup, quotes,
 * non-ASCII text and the sequence ]]> through attributes, text, paths and fragments.
 */
package com.e1c.fts.client.serialization.xml;

import static org.junit.jupiter.api.Assertions.*;

import com.e1c.base.KeyValue;
import com.e1c.base.MustClose;
import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.locale.LangCode;
import com.e1c.base.time.Duration;
import com.e1c.core.collection.En;
import com.e1c.core.collection.LineList;
import com.e1c.core.collection.ReadList;
import com.e1c.core.time.DateTime;
import com.e1c.fts.api.changes.*;
import com.e1c.fts.api.core.FtsDbParams;
import com.e1c.fts.api.core.FtsTokenizer;
import com.e1c.fts.api.dictionaries.*;
import com.e1c.fts.api.model.*;
import com.e1c.fts.api.search.DocNum;
import com.e1c.fts.api.search.TextHighlightRequest;
import com.e1c.fts.api.serialization.IFtsRemoteCacheReader.CompareAndExchange;
import com.e1c.fts.api.serialization.NumBytesFormat;
import com.e1c.fts.client.model.FtsDocSchema;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.*;
import java.util.function.Consumer;
import org.junit.jupiter.api.Test;

class FtsXmlSerializerRoundTripTest {
	private static final long T = 1704164645000L; // 2024-01-02T03:04:05Z
	/**
	 * Mixes tags, both quote kinds, an ampersand, Cyrillic and CJK text and the CDATA end sequence
	 * ]]>, so a value comes back equal only if the writer escapes it wherever it is placed.
	 */
	private static final String TRICKY = "<a href=\"x\">&'Привет'</a> 日本 ]]> end";
	/**
	 * Supplies the matching writer and reader for every payload kind tested here.
	 */
	private final FtsXmlSerializer s = new FtsXmlSerializer();

	/**
	 * Runs the write step to completion into a memory buffer, then returns a stream over those
	 * bytes, so reading always starts after writing has finished. The Consumer cannot throw
	 * checked exceptions, so writers have to report failures unchecked.
	 */
	private static InputStream io(Consumer<OutputStream> write) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write.accept(out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	/**
	 * Gathers the elements with LineList.copy and closes the enumeration through
	 * try-with-resources, even if copying throws, so a reader that still holds its stream is
	 * released.
	 */
	private static <T> List<T> drain(CloseableEnumeration<T> en) {
		try (en) {
			return LineList.copy(en);
		}
	}

	/**
	 * Turns a list into the CloseableEnumeration shape that the readers return and that the helper
	 * enumerations below wrap.
	 */
	private static <T> CloseableEnumeration<T> en(List<T> items) {
		return En.toCloseable(Collections.enumeration(items), null);
	}

	/**
	 * Builds the same schema under id "docs" with the given version, so two calls with equal
	 * versions give equal schemas and the docSchema test can vary only the version.
	 */
	private static IFtsDocSchema schema(int version) {
		return new FtsDocSchema.Builder(FtsSchemaId.of("docs", version))
				.putAttr(new FtsAttrDef("id", null, true, FtsType.Text, true))
				.putAttr(new FtsAttrDef("n", 7L, false, FtsType.Integer, false))
				.putField(FtsFieldDef.of("body")).get();
	}

	/**
	 * Adapts a list to IFtsDocEnumeration for the docset writer; close does nothing because no
	 * resource is held.
	 */
	private static IFtsDocEnumeration docs(List<FtsDocument> list) {
		Enumeration<FtsDocument> en = Collections.enumeration(list);
		return new IFtsDocEnumeration() {
			public boolean hasMoreElements() {
				return en.hasMoreElements();
			}

			public FtsDocument nextElement() {
				return en.nextElement();
			}

			public void close() {
			}
		};
	}

	/**
	 * Writes the list as docset set1 under the schema, reads it back, checks its id and schema,
	 * and returns the documents read, with the reader's enumeration closed by drain.
	 */
	private List<FtsDocument> docsetRoundTrip(IFtsDocSchema schema, List<FtsDocument> list) {
		FtsDocset read = s.getDocsetReader().createDocset(io(o -> s.getDocsetWriter().writeDocset(o, new FtsDocset("set1", schema, docs(list)))));
		assertEquals("set1", read.id);
		assertEquals(schema, read.schema);
		return drain(read.docs);
	}

	@Test
	void docset() {
		IFtsDocSchema schema = schema(0);
		FtsDocument d1 = new FtsDocument(FtsEvent.Update, "set1", schema);
		d1.addAttr(FtsAttr.stored("id", "d1", FtsType.Text));
		d1.addAttr(new FtsAttr("n", 42L, FtsType.Integer, false));
		d1.addAttr(FtsAttr.stored("when", DateTime.of(T + 123), FtsType.DateTime));
		d1.path = "/a/b";
		d1.addField(FtsField.of("title", "The title"));
		d1.addField(FtsField.of("tags", "t1 t2"));
		d1.addField(FtsField.of("content", "part one"));
		// Two fields named content go through one write and read, so repeated field names have to
		// come back for the list comparison to pass.
		d1.addField(FtsField.of("content", "part two"));
		d1.addField(FtsField.of("body", "body text"));
		d1.file = new FtsFile("content", "text/plain", 8, "QUJDREVG");
		// A Delete document that carries only its id covers the writer's handling of a document
		// without fields, path or file.
		FtsDocument d2 = new FtsDocument(FtsEvent.Delete, "set1", schema);
		d2.addAttr(FtsAttr.stored("id", "d2", FtsType.Text));
		List<FtsDocument> read = docsetRoundTrip(schema, List.of(d1, d2));
		assertEquals(List.of(d1, d2), read);
		// Long.equals accepts only a Long, so the integer attribute has to come back as the number
		// 42 and not as the text "42".
		assertEquals(42L, read.get(0).getAttrs().get("n").value);
		// The reader fills index from a document's position in the stream; the second document
		// gets 1.
		assertEquals(1, read.get(1).index);
	}

	@Test
	void docsRemove() {
		FtsDocsRemove r = new FtsDocsRemove();
		r.indexNames.addAll(List.of("a", "b"));
		r.queries.add(new FtsDocsRemove.Query("id:1 AND n:[1 TO 5]", "docs"));
		assertEquals(r, s.getDocsRemoveReader().readRemove(io(o -> s.getDocsRemoveWriter().writeRemove(o, r))));
	}

	@Test
	void docSchema() {
		IFtsDocSchema schema = schema(3);
		// Writes a schema built with version 0 but reads it passing version 3 and expects
		// schema(3), so the version given to readSchema is the one that ends up in the result.
		assertEquals(schema, s.getDocSchemaReader().readSchema(io(o -> s.getDocSchemaWriter().writeSchema(o, schema(0))), 3));
	}

	@Test
	void searchQuery() {
		FtsSearchQuery q = new FtsSearchQuery();
		q.userQuery = "cat AND dog";
		q.userQueryFormat = "simple";
		q.needTerms = true;
		q.syntaxErrorAutoRepair = true;
		// Fractional boost 2.5 next to 1 checks that float weights keep their value through text.
		q.additionSearchFields = new SearchField[] {new SearchField("title", 2.5f), new SearchField("body", 1f)};
		q.needFragments = true;
		FtsFragmentsOptions f = q.initFragmentOpt();
		f.fragmentSize = 200;
		f.maxNumFragments = 5;
		f.openTag = "<em>";
		f.closeTag = "</em>";
		f.encoder = "none";
		f.presentableTextUsage = FtsPresentableTextUsage.Use;
		q.needTitles = false;
		q.scopeQuery = "scope:x";
		// The filter sets inverted and hasPatterns as well as names, so both flags have to round
		// trip.
		q.indices = new FtsIndexFilter();
		q.indices.names.addAll(List.of("a", "b*"));
		q.indices.inverted = true;
		q.indices.hasPatterns = true;
		q.attrs = ReadList.of(List.of("id", "n"));
		q.session = "s1";
		q.locale = "ru_RU";
		q.skip = 10;
		q.take = 20;
		// 1500 ms checks a duration that is not a whole number of seconds.
		q.searchTimeout = Duration.ofMillis(1500);
		assertEquals(q, s.getSearchQueryReader().readSearchQuery(io(o -> s.getSearchQueryWriter().writeSearchQuery(o, q))));
	}

	@Test
	void fragmentsQuery() {
		FtsFragmentsQuery q = new FtsFragmentsQuery();
		q.userQuery = "cat";
		q.needTitles = true;
		q.language = new LangCode("en");
		q.session = "s2";
		q.attrs = ReadList.of(List.of("id"));
		q.indices = new FtsIndexFilter();
		q.indices.names.add("docs");
		// The pairs are given out of order, (2, 15) before (0, 3), so the list order has to be
		// kept and not sorted.
		q.docNums = ReadList.of(List.of(new DocNum(2, 15), new DocNum(0, 3)));
		assertEquals(q, s.getFragmentsQueryReader().readFragmentsQuery(io(o -> s.getFragmentsQueryWriter().writeFragmentsQuery(o, q))));
	}

	/**
	 * Fills every scalar field of FtsResults except overflow, which stays at its default, and
	 * attaches the given found documents as the docs enumeration.
	 */
	private static FtsResults results(String userQuery, List<FtsFoundDoc> docs) {
		FtsResults r = new FtsResults();
		r.session = "sess";
		r.userQuery = userQuery;
		r.scopeQuery = "scope";
		r.repairedQuery = "cot";
		r.simpleTerms = List.of("cat", "dog");
		r.patternTerms = List.of("ca*");
		r.searchTimeMillis = 12;
		r.waitTimeMillis = 3;
		r.skip = 1;
		r.take = 2;
		r.total = 30;
		r.streamed = true;
		r.timeExceeded = true;
		r.docs = en(docs);
		return r;
	}

	/**
	 * Collects the scalar fields in a fixed order, so a written and a read result compare field by
	 * field while docs is checked separately through drain.
	 */
	private static List<Object> scalars(FtsResults r) {
		return Arrays.asList(r.session, r.userQuery, r.scopeQuery, r.repairedQuery, r.simpleTerms, r.patternTerms,
				r.searchTimeMillis, r.waitTimeMillis, r.skip, r.take, r.total, r.streamed, r.overflow, r.timeExceeded);
	}

	private List<FtsFoundDoc> resultsRoundTrip(FtsResults r) {
		List<Object> expected = scalars(r);
		FtsResults read = s.getResultReader().readResults(io(o -> s.getResultWriter().writeResults(o, r)));
		assertEquals(expected, scalars(read));
		return drain(read.docs);
	}

	@Test
	void searchResults() {
		FtsFoundDoc d1 = new FtsFoundDoc();
		d1.indexName = "docs";
		// 1.25 is exact in binary floating point, so float equality after the text round trip is
		// meaningful.
		d1.score = 1.25f;
		d1.iReader = 1;
		d1.docNum = 7;
		d1.title = "Title";
		d1.path = "/p";
		d1.attrs.add(FtsAttr.stored("id", "d1", FtsType.Text));
		d1.attrs.add(FtsAttr.stored("n", 42L, FtsType.Integer));
		// The second fragment sets every builder option, and the first sets only the text, so both
		// full and minimal fragments have to round trip.
		d1.fragments = new FtsFoundFragments(List.of(
				FtsFoundFragment.builder().setFragment("some <b>text</b>").build(),
				FtsFoundFragment.builder().setFragment("a cat").setRefName("body").setRefInside(true)
						.setAbsPosition(5).setIsPresentable(false).addToken("cat").build()));
		// d2 leaves title, path, attrs, fragments and iReader unset, covering the writer's
		// handling of absent parts.
		FtsFoundDoc d2 = new FtsFoundDoc();
		d2.indexName = "other";
		d2.score = 0.5f;
		d2.docNum = 8;
		assertEquals(List.of(d1, d2), resultsRoundTrip(results("cat", List.of(d1, d2))));
	}

	@Test
	void textHighlight() {
		// The text "  a cat " has leading and trailing spaces, so the writer and reader must not
		// trim text content.
		TextHighlightRequest req = new TextHighlightRequest("cat & dog", "simple", List.of("  a cat ", "dog"));
		assertEquals(req, s.getTextHighlightReader().readTextHighlightRequest(io(o -> s.getTextHighlightWriter().writeTextHighlightRequest(o, req))));
		// The empty middle group checks that an empty token list keeps its place instead of being
		// dropped, which would shift {"x"} to index 1.
		String[][] tokens = {{"cat", "dog"}, {}, {"x"}};
		assertArrayEquals(tokens, s.getTextHighlightReader().readFoundTokens(io(o -> s.getTextHighlightWriter().writeFoundTokens(o, tokens))));
	}

	@Test
	void changeLog() {
		var w = s.getChangeLogWriter();
		var r = s.getChangeLogReader();
		// The second message contains angle brackets that have to be escaped in the output.
		List<FtsLogRecord> records = List.of(new FtsLogRecord(DateTime.of(T), FtsLogEventType.Added, "doc 1"),
				new FtsLogRecord(DateTime.of(T + 1000), FtsLogEventType.Removed, "doc <2>"));
		assertEquals(records, drain(r.readLogRecords(io(o -> w.writeLogRecords(o, Collections.enumeration(records))))));
		List<FtsLogEvent> events = List.of(new FtsLogEvent(FtsLogEventType.Changed, "e1"), new FtsLogEvent(FtsLogEventType.Added, "e2"));
		assertEquals(events, drain(r.readLogEvents(io(o -> w.writeLogEvents(o, Collections.enumeration(events))))));
		// 1048576 is the sum of the two file sizes, 1000 + 1047576.
		FtsLogTotalSize size = new FtsLogTotalSize(1048576L, List.of(new FtsLogFileSize(DateTime.of(T), 1000L),
				new FtsLogFileSize(DateTime.of(T + 3600_000), 1047576L)), DateTime.of(T), DateTime.of(T + 7200_000));
		// Every NumBytesFormat value must give output the reader parses back to the same sizes, so
		// the reader cannot depend on one number layout.
		for (NumBytesFormat format : NumBytesFormat.values()) {
			assertEquals(size, r.readLogTotalSize(io(o -> w.writeLogTotalSize(o, size, format))));
		}
		// The total 8 matches the counts 3 + 5.
		FtsLogCountsByType counts = new FtsLogCountsByType(Map.of("Added", 3L, "Removed", 5L), 8, DateTime.of(T), DateTime.of(T + 60_000));
		assertEquals(counts, r.readLogCountsByType(io(o -> w.writeLogCountsByType(o, counts))));
	}

	@Test
	void indexingState() {
		FtsCommittedPoint[] points = {new FtsCommittedPoint(DateTime.of(T), DateTime.of(T + 1000)),
				new FtsCommittedPoint(DateTime.of(T + 5000), DateTime.of(T + 6000))};
		assertArrayEquals(points, s.getIndexingStateReader().readCommittedPoints(io(o -> s.getIndexingStateWriter().writeCommittedPoints(o, points))));
	}

	private static FtsDbParams fullParams() {
		FtsDbParams p = new FtsDbParams("db");
		p.locale = new Locale("ru", "RU");
		p.estimatedSize = 1_000_000;
		p.staticSynonyms = FtsSynonymCompositionMode.Append;
		p.dynamicSynonyms = FtsSynonymCompositionMode.Replace;
		p.strictSearch = true;
		p.tokenizer = FtsTokenizer.Whitespace;
		return p;
	}

	@Test
	void dbState() {
		FtsDbState st = new FtsDbState();
		st.dbParams = fullParams();
		st.numAvailableDocs = 100;
		st.countReindexMode = 1;
		st.totalSizeInBytes = 123_456_789;
		st.lastUpdatedTime = T + 123;
		FtsIndexState i1 = new FtsIndexState();
		i1.indexName = "docs";
		i1.numAvailableDocs = 90;
		i1.numNewDocs = 10;
		i1.currentIndexSize = 5000;
		i1.newIndexSize = 7000;
		i1.segmentCount = 3;
		i1.externalRefsCount = 2;
		i1.lastUpdatedTime = T + 456;
		i1.reindexMode = true;
		i1.isIndexFrozen = true;
		i1.splitMode = true;
		FtsIndexState i2 = new FtsIndexState();
		i2.indexName = "b";
		st.indices = new FtsIndexState[] {i1, i2};
		for (NumBytesFormat format : NumBytesFormat.values()) {
			assertEquals(st, s.getDbStateReader().readDbState(io(o -> s.getDbStateWriter().writeDbState(o, st, format))));
		}
	}

	@Test
	void dbParams() {
		// A fully set params object and one with only a name, so unset optional fields also have
		// to read back unchanged.
		for (FtsDbParams p : List.of(fullParams(), new FtsDbParams("plain"))) {
			assertEquals(p, s.getDbParamsReader().readDbParams(io(o -> s.getDbParamsWriter().writeDbParams(o, p))));
		}
	}

	@Test
	void highFreqTerms() {
		FtsHighFreqTerms t = new FtsHighFreqTerms();
		t.dbName = "db";
		t.field = "body";
		// 10_000_000_000 is beyond the int range, so the count has to be carried as a long.
		t.terms = new FtsTermStats[] {new FtsTermStats("cat", 3, 10_000_000_000L), new FtsTermStats("dog", 1, 1)};
		t.indices = new FtsIndexNumDocs[] {new FtsIndexNumDocs("docs", 5)};
		assertEquals(t, s.getHighFreqTermsReader().readHighFreqTerms(io(o -> s.getHighFreqTermsWriter().writeHighFreqTerms(o, t))));
	}

	@Test
	void shortLongNames() {
		var w = s.getShortLongNamesDictWriter();
		var r = s.getShortLongNamesDictReader();
		// The second pair has an empty third value, which has to survive as an empty string.
		FtsShortLongNamesDict dict = new FtsShortLongNamesDict(List.of(new FtsShortLongNamePair("s", "long name", "d"),
				new FtsShortLongNamePair("t", "other", "")), 4, "descr");
		assertEquals(dict, r.readShortLongNamesDict(io(o -> w.writeShortLongNamesDict(o, dict))));
		FtsShortLongNamesHeader header = new FtsShortLongNamesHeader(4, "descr");
		assertEquals(header, r.readShortLongNamesHeader(io(o -> w.writeShortLongNamesHeader(o, header))));
		// readShortLongNamesHeader also accepts a stream written as a full dictionary and yields
		// just its header.
		assertEquals(header, r.readShortLongNamesHeader(io(o -> w.writeShortLongNamesDict(o, dict))));
	}

	@Test
	void remoteCache() {
		var w = s.getRemoteCacheWriter();
		var r = s.getRemoteCacheReader();
		// A 300-character value checks that long values are not cut.
		String longValue = "v".repeat(300);
		// Entry c has a null value; SimpleImmutableEntry equality tells null from "", so it must
		// come back as null.
		List<Map.Entry<String, String>> list = List.of(KeyValue.of("a", "1"), KeyValue.of("b", longValue), KeyValue.of("c", null));
		assertEquals(list, r.readKeyValueList(io(o -> w.writeKeyValueList(o, list))));
		// HashMap is used because Map.of rejects null values.
		Map<String, String> map = new HashMap<>();
		map.put("a", "1");
		map.put("b", longValue);
		map.put("c", null);
		// The same list stream read as a map gives the same three entries, null value included.
		assertEquals(map, r.readKeyValueMap(io(o -> w.writeKeyValueList(o, list))));
		Map.Entry<String, String> kv = KeyValue.of("k", "v<&>\"");
		assertEquals(kv, r.readKeyValueEntry(io(o -> w.writeKeyValueEntry(o, kv))));
		// Keys written as a list come back as a set.
		assertEquals(Set.of("k1", "k2"), r.readKeySet(io(o -> w.writeKeySet(o, List.of("k1", "k2")))));
		assertEquals("ключ", r.readKey(io(o -> w.writeKey(o, "ключ"))));
		List<Map.Entry<String, String>> expected = List.of(KeyValue.of("a", "1"));
		List<Map.Entry<String, String>> news = List.of(KeyValue.of("a", "2"), KeyValue.of("b", "3"));
		List<Map.Entry<String, String>> readExpected = new ArrayList<>();
		List<Map.Entry<String, String>> readNews = new ArrayList<>();
		// The reader fills the two lists the caller passes, expected values first, then new ones.
		r.readCompareAndExchangeValues(io(o -> w.writeCompareAndExchangeValues(o, expected, news)), readExpected, readNews);
		assertEquals(List.of(expected, news), List.of(readExpected, readNews));
		// A null expected value has to read back as null next to the key and the new value.
		CompareAndExchange cas = r.readCompareAndExchangeValue(io(o -> w.writeCompareAndExchangeValue(o, "k", null, "new")));
		assertEquals(Arrays.asList("k", null, "new"), Arrays.asList(cas.key, cas.expectedValue, cas.newValue));
	}

	/**
	 * Adapts a list of synonym groups to IFtsSynonymEnumeration and reports the given dictionary
	 * type.
	 */
	private static IFtsSynonymEnumeration synonyms(FtsSynonymDictionaryType type, List<List<Synonym>> groups) {
		CloseableEnumeration<List<Synonym>> en = en(groups);
		return new IFtsSynonymEnumeration() {
			public boolean hasMoreElements() {
				return en.hasMoreElements();
			}

			public List<Synonym> nextElement() {
				return en.nextElement();
			}

			public void close() {
			}

			public FtsSynonymDictionaryType getDictionaryType() {
				return type;
			}
		};
	}

	/**
	 * Adapts a list of word lists to IFtsDecompositionEnumeration; close does nothing.
	 */
	private static IFtsDecompositionEnumeration decompositions(List<List<String>> items) {
		CloseableEnumeration<List<String>> en = en(items);
		return new IFtsDecompositionEnumeration() {
			public boolean hasMoreElements() {
				return en.hasMoreElements();
			}

			public List<String> nextElement() {
				return en.nextElement();
			}

			public void close() {
			}
		};
	}

	/**
	 * Two groups, one of single words and one of phrases, so both kinds of Synonym have to round
	 * trip.
	 */
	private static final List<List<Synonym>> GROUPS = List.of(List.of(new SynonymWord("car"), new SynonymWord("auto")),
			List.of(SynonymPhrase.of("motor", "car"), SynonymPhrase.of("automobile")));

	@Test
	void synonyms() {
		IFtsSynonymEnumeration read = s.getSynonymsReader().readSynonyms(
				io(o -> s.getSynonymsWriter().writeSynonyms(o, synonyms(FtsSynonymDictionaryType.Static, GROUPS))));
		assertEquals(FtsSynonymDictionaryType.Static, read.getDictionaryType());
		assertEquals(GROUPS, drain(read));
	}

	@Test
	void dictionaries() {
		List<List<String>> decs = List.of(List.of("foot", "ball"), List.of("sun", "flower"));
		// A synonym dictionary and a decomposition dictionary go into one stream, in that order.
		List<IFtsDictionaryEnumeration<?>> dicts = List.of(synonyms(FtsSynonymDictionaryType.Dynamic, GROUPS), decompositions(decs));
		CloseableEnumeration<IFtsDictionaryEnumeration<?>> all = en(dicts);
		IFtsAllDictionaries source = new IFtsAllDictionaries() {
			public boolean hasMoreElements() {
				return all.hasMoreElements();
			}

			public IFtsDictionaryEnumeration<?> nextElement() {
				return all.nextElement();
			}

			public void close() {
			}
		};
		List<Object> read = new ArrayList<>();
		try (IFtsAllDictionaries back = s.getDictionariesReader().readDictionaries(
				io(o -> s.getDictionariesWriter().writeDictionaries(o, new MustClose<>(source))))) {
			while (back.hasMoreElements()) {
				IFtsDictionaryEnumeration<?> d = back.nextElement();
				// Only synonym dictionaries carry a type, so it is recorded before their groups
				// and the expected list interleaves it.
				if (d instanceof IFtsSynonymEnumeration) {
					read.add(((IFtsSynonymEnumeration) d).getDictionaryType());
				}
				read.add(drain(d));
			}
		}
		assertEquals(List.of(FtsSynonymDictionaryType.Dynamic, GROUPS, decs), read);

		// Older layout: an empty Dictionary between two others does not end the read.
		String old = "<all><Dictionary><Synonyms><item>car, auto</item></Synonyms></Dictionary><Dictionary/>"
				+ "<Dictionary><Synonyms><item>big; large</item></Synonyms></Dictionary></all>";
		read.clear();
		// getBytes uses the default charset, which gives the same bytes here because the text is
		// ASCII.
		try (IFtsAllDictionaries back = s.getDictionariesReader().readDictionaries(new ByteArrayInputStream(old.getBytes()))) {
			while (back.hasMoreElements()) {
				read.add(drain(back.nextElement()));
			}
		}
		// Each old item is split into words at the comma or the semicolon, and the empty
		// Dictionary gives no entry, so two dictionaries are read and not three.
		assertEquals(List.of(List.of(List.of(new SynonymWord("car"), new SynonymWord("auto"))),
				List.of(List.of(new SynonymWord("big"), new SynonymWord("large")))), read);
	}

	@Test
	void errorInfo() {
		FtsErrorInfo e = new FtsErrorInfo();
		e.type = "FtsIndexLockedException";
		e.msg = "locked";
		e.causeType = "IllegalStateException";
		e.causeMsg = "*";
		// The stack trace holds CR LF and a tab, which must survive unchanged.
		e.stackTrace = "at a\r\n\tat b";
		e.params.put("index", "docs");
		e.params.put("db", "x y");
		assertEquals(e, s.getErrorInfoReader().readErrorInfo(io(o -> s.getErrorInfoWriter().writeErrorInfo(o, e))));
	}

	@Test
	void markupAndNonAsciiSurviveAttrsTextAndCdata() {
		IFtsDocSchema schema = schema(0);
		FtsDocument d = new FtsDocument(FtsEvent.Update, "set1", schema);
		// TRICKY goes into an attribute, the path and two fields, so the escaping is checked in
		// every place a document value is written.
		d.addAttr(FtsAttr.stored("id", TRICKY, FtsType.Text));
		d.path = TRICKY;
		d.addField(FtsField.of("title", TRICKY));
		d.addField(FtsField.of("body", TRICKY));
		assertEquals(List.of(d), docsetRoundTrip(schema, List.of(d)));

		FtsDocsRemove r = new FtsDocsRemove();
		// TRICKY is used as both the query text and its index name.
		r.queries.add(new FtsDocsRemove.Query(TRICKY, TRICKY));
		assertEquals(r, s.getDocsRemoveReader().readRemove(io(o -> s.getDocsRemoveWriter().writeRemove(o, r))));

		FtsFoundDoc fd = new FtsFoundDoc();
		// Index name, title, attribute and fragment all carry TRICKY, and results also puts it in
		// userQuery.
		fd.indexName = TRICKY;
		fd.title = TRICKY;
		fd.attrs.add(FtsAttr.stored("id", TRICKY, FtsType.Text));
		fd.fragments = new FtsFoundFragments(List.of(FtsFoundFragment.builder().setFragment(TRICKY).build()));
		assertEquals(List.of(fd), resultsRoundTrip(results(TRICKY, List.of(fd))));

		FtsSearchQuery q = new FtsSearchQuery();
		// User and scope queries carry TRICKY in a query with all other options left unset.
		q.userQuery = TRICKY;
		q.scopeQuery = TRICKY;
		assertEquals(q, s.getSearchQueryReader().readSearchQuery(io(o -> s.getSearchQueryWriter().writeSearchQuery(o, q))));
	}
}
