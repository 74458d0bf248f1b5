/*
 * Drives the HTTP facade end to end. Before each test, a fresh FtsStandInServer is started, a
 * facade is built from its base URI, and database "db" is registered, so every test begins with
 * one empty registered database. The index helper builds a one-attribute schema and a single
 * document and sends them as a docset. The search helper runs a user query and copies the hits
 * into a list. Tests then check replies and the exception classes the client maps server errors
 * to. State reads go through getDbState with the FSync flag.
 */
package com.e1c.fts.client;

import com.e1c.base.exception.IoException;
import com.e1c.base.exception.UnsatisfiedResponseException;
import com.e1c.core.collection.LineList;
import com.e1c.core.collection.ReadList;
import com.e1c.core.time.DateTime;
import com.e1c.fts.api.changes.FtsLogEvent;
import com.e1c.fts.api.changes.FtsLogEventType;
import com.e1c.fts.api.changes.FtsShortLongNamePair;
import com.e1c.fts.api.changes.FtsShortLongNamesDict;
import com.e1c.fts.api.core.CalcStateFlags;
import com.e1c.fts.api.core.FtsDbInitParams;
import com.e1c.fts.api.dictionaries.FtsSynonymDictionaryType;
import com.e1c.fts.api.dictionaries.IFtsSynonymEnumeration;
import com.e1c.fts.api.dictionaries.Synonym;
import com.e1c.fts.api.dictionaries.SynonymWord;
import com.e1c.fts.api.exception.FtsDbNotFoundException;
import com.e1c.fts.api.exception.FtsIndexLockedException;
import com.e1c.fts.api.exception.FtsIndexNotFoundException;
import com.e1c.fts.api.exception.FtsServerClosedException;
import com.e1c.fts.api.facade.IFtsFacade;
import com.e1c.fts.api.model.FtsAttrDef;
import com.e1c.fts.api.model.FtsDbState;
import com.e1c.fts.api.model.FtsDocset;
import com.e1c.fts.api.model.FtsDocument;
import com.e1c.fts.api.model.FtsEvent;
import com.e1c.fts.api.model.FtsField;
import com.e1c.fts.api.model.FtsFoundDoc;
import com.e1c.fts.api.model.FtsFragmentsQuery;
import com.e1c.fts.api.model.FtsResults;
import com.e1c.fts.api.model.FtsSchemaId;
import com.e1c.fts.api.model.FtsSearchQuery;
import com.e1c.fts.api.model.FtsType;
import com.e1c.fts.api.model.IFtsDocEnumeration;
import com.e1c.fts.api.model.IFtsDocSchema;
import com.e1c.fts.api.search.DocNum;
import com.e1c.fts.api.search.TextHighlightRequest;
import com.e1c.fts.client.model.FtsDocSchema;
import com.e1c.fts.standin.FtsStandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.PrintStream;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Each job of the facade, through FtsFacadeHttpFactory, against the stand-in server on a free port.
 */
class FtsFacadeHttpTest {
	/**
	 * Recreated in start and closed in stop, so no server state carries over between tests.
	 */
	FtsStandInServer server;
	/**
	 * Facade bound to this test's server; every helper and test call goes through it.
	 */
	IFtsFacade fts;

	@BeforeEach
	void start() throws Exception {
		// The base URI is built only after start, from the port read back with getPort.
		server = new FtsStandInServer(0);
		server.start();
		URI base = URI.create("http://localhost:" + server.getPort() + "/sm-searcher");
		// The factory takes a supplier of the base URI; here the supplier always yields the same
		// URI.
		fts = new FtsFacadeHttpFactory(() -> base).createFacade();
		// adminStatusRules relies on this registration when it expects a second registerDb of "db"
		// to return false.
		assertTrue(fts.admin().registerDb(new FtsDbInitParams("db")));
	}

	@AfterEach
	void stop() {
		// ioFailureBeforeStopStaysIoException closes the server itself, so in that test the server
		// is closed a second time here.
		server.close();
	}

	/**
	 * Indexes into the default index named main.
	 */
	void index(String code, String content) {
		index("main", code, content);
	}

	/**
	 * Builds schema version 1 of the named index with one Text attribute, code. It then sends a
	 * docset holding one Update document whose code attribute, title and content carry the given
	 * values; for example, code "A" gives the title "T A".
	 */
	void index(String indexName, String code, String content) {
		IFtsDocSchema schema = new FtsDocSchema.Builder(FtsSchemaId.of(indexName, 1))
				.putAttr(new FtsAttrDef("code", null, true, FtsType.Text, true)).get();
		FtsDocument doc = new FtsDocument(FtsEvent.Update, "", schema);
		doc.addAttr(new FtsAttrDef("code", code, true, FtsType.Text, true));
		doc.addField(FtsField.of("title", "T " + code));
		doc.addField(FtsField.of("content", content));
		// The anonymous enumeration forwards to a one-element Enumeration, and close has nothing
		// to release.
		Enumeration<FtsDocument> docs = Collections.enumeration(List.of(doc));
		fts.index("db").index(new FtsDocset("", schema, new IFtsDocEnumeration() {
			public boolean hasMoreElements() {
				return docs.hasMoreElements();
			}

			public FtsDocument nextElement() {
				return docs.nextElement();
			}

			public void close() {
			}
		}));
	}

	/**
	 * Runs a plain user query against db and copies the docs into a list, so tests can take its
	 * size and index into it.
	 */
	List<FtsFoundDoc> search(String text) {
		FtsSearchQuery query = new FtsSearchQuery();
		query.userQuery = text;
		FtsResults results = fts.search("db").search(query);
		return LineList.copy(results.docs);
	}

	@Test
	void indexAndSearch() {
		index("A", "the white whale");
		index("B", "a dead man's chest");
		// A second document with code A still leaves one hit for "whale", so documents with the
		// same code do not stack.
		index("A", "the grey whale");
		List<FtsFoundDoc> found = search("whale");
		assertEquals(1, found.size());
		assertEquals("T A", found.get(0).title);
		assertEquals("A", found.get(0).attrs.get(0).value);
		assertTrue(search("dragon").isEmpty());
		// OR joins the terms: the A and B documents each match one side, which gives 2 hits.
		assertEquals(2, search("whale OR chest").size());
		// highlightPieces returns one array per input text, and element 0 belongs to the first
		// text. So "big whale" yields [whale], and a lone "none" yields an empty array.
		assertEquals(List.of(List.of("whale"), List.of()), List.of(List.of(
				fts.search("db").highlightPieces(new TextHighlightRequest("whale", null, List.of("big whale", "none")))[0]),
				List.of(fts.search("db").highlightPieces(new TextHighlightRequest("whale", null, List.of("none")))[0])));
	}

	/**
	 * Reads db's state with the FSync flag; the reindex, freeze, delta and info tests compare
	 * fields of the result.
	 */
	FtsDbState state() {
		return fts.info("db").getDbState(CalcStateFlags.FSync);
	}

	@Test
	void findFragmentsOfListedDocsOnly() {
		index("A", "the white whale swims");
		index("B", "a whale of a time");
		// Takes the first hit and asks for fragments of that document only, identified by its
		// iReader and docNum.
		FtsFoundDoc listed = search("whale").get(0);
		FtsFragmentsQuery query = new FtsFragmentsQuery();
		query.userQuery = "whale";
		query.needFragments = true;
		query.docNums = ReadList.of(new DocNum(listed.iReader, listed.docNum));
		List<FtsFoundDoc> found = LineList.copy(fts.search("db").findFragments(query).docs);
		// Only the listed document comes back, even though B also contains whale.
		assertEquals(List.of(listed.docNum), found.stream().map(d -> d.docNum).toList());
		// The matched word in a fragment is wrapped in b tags.
		assertTrue(Collections.list(found.get(0).fragments.getEnumeration()).stream()
				.anyMatch(f -> f.toString().contains("<b>whale</b>")));
	}

	@Test
	void reindexModeStartsAndFinishes() {
		index("A", "one");
		// countReindexMode goes from 0 to 1 on start and back to 0 on finish. Finishing an unknown
		// index throws FtsIndexNotFoundException.
		fts.index("db").startReindex("main");
		assertEquals(1, state().countReindexMode);
		fts.index("db").finishReindex("main");
		assertEquals(0, state().countReindexMode);
		assertThrows(FtsIndexNotFoundException.class, () -> fts.index("db").finishReindex("none"));
	}

	@Test
	void frozenIndexRefusesDocsUntilUnfrozen() {
		index("A", "one");
		// A second index, other, means the db-wide freeze below is checked across more than one
		// index.
		index("other", "C", "three");
		fts.index("db").freezeIndex("main");
		// While main is frozen, indexing throws FtsIndexLockedException. After unfreezeIndex, the
		// same document is accepted and can be found.
		assertThrows(FtsIndexLockedException.class, () -> index("B", "two"));
		fts.index("db").unfreezeIndex("main");
		index("B", "two");
		assertEquals(1, search("two").size());
		// freezeDb sets isIndexFrozen on every index listed in the state, and unfreezeDb clears it
		// on all of them.
		fts.index("db").freezeDb();
		assertTrue(Arrays.stream(state().indices).allMatch(i -> i.isIndexFrozen));
		fts.index("db").unfreezeDb();
		assertTrue(Arrays.stream(state().indices).noneMatch(i -> i.isIndexFrozen));
	}

	@Test
	void deltaPackageGrowsIndexSize() {
		index("A", "one");
		// indices[0] is read as main, the only index created in this test.
		long before = state().indices[0].currentIndexSize;
		String base = "http://localhost:" + server.getPort() + "/sm-searcher";
		// The package body is five zero bytes written through an autoflushing PrintStream, so the
		// size must grow by exactly 5; for example, 100 before gives 105. Sending to an unknown
		// index throws FtsIndexNotFoundException.
		new FtsDeltaIndexSenderHttp(base, "db", "main").sendPackage(out -> new PrintStream(out, true).writeBytes(new byte[5]));
		assertEquals(before + 5, state().indices[0].currentIndexSize);
		assertThrows(FtsIndexNotFoundException.class,
				() -> new FtsDeltaIndexSenderHttp(base, "db", "none").sendPackage(out -> {}));
	}

	@Test
	void indexRemoveAndInfo() {
		// The content "one two two" makes two the most frequent term in the content field, so
		// getHighFreqTerms with a count of 1 returns it first.
		index("A", "one two two");
		assertTrue(fts.info("db").isIndexExists("main"));
		assertEquals(1, fts.info("db").getDbState(CalcStateFlags.FSync).numAvailableDocs);
		assertEquals("two", fts.info("db").getHighFreqTerms(1, "content", null).terms[0].term);
		assertEquals("db", fts.info("db").getDbParams().dbName);
		// The test expects remove("main", "one") to drop the only document, so a search for two
		// then finds nothing.
		fts.index("db").remove("main", "one");
		assertTrue(search("two").isEmpty());
		fts.index("db").removeIndex("main");
		assertFalse(fts.info("db").isIndexExists("main"));
		// A second removeIndex of the same name throws FtsIndexNotFoundException.
		assertThrows(FtsIndexNotFoundException.class, () -> fts.index("db").removeIndex("main"));
		// For an unregistered db, getDbParams throws FtsDbNotFoundException, but isDbRegistered
		// answers false instead of throwing.
		assertThrows(FtsDbNotFoundException.class, () -> fts.info("none").getDbParams());
		assertFalse(fts.info("none").isDbRegistered());
	}

	@Test
	void adminStatusRules() {
		assertFalse(fts.admin().registerDb(new FtsDbInitParams("db")));
		// clearDb and closeDb answer false for an unknown db. removeDb throws
		// UnsatisfiedResponseException with HTTP status 404.
		assertTrue(fts.admin().clearDb("db"));
		assertFalse(fts.admin().clearDb("none"));
		assertFalse(fts.admin().closeDb("none"));
		UnsatisfiedResponseException ex = assertThrows(UnsatisfiedResponseException.class,
				() -> fts.admin().removeDb("none"));
		assertEquals(404, ex.getResponseCode());
		// After removeDb, db no longer reports as registered.
		fts.admin().removeDb("db");
		assertFalse(fts.info("db").isDbRegistered());
	}

	@Test
	void stopThenFailureIsServerClosed() throws Exception {
		assertTrue(fts.admin().ping());
		fts.admin().stop();
		// The 300 ms sleep gives the stop request time to take effect before stopped is queried.
		Thread.sleep(300);
		assertTrue(fts.admin().stopped());
		assertFalse(fts.admin().ping());
		// Once the server has stopped, ping and acquire answer false. A failing call surfaces as
		// FtsServerClosedException rather than IoException.
		assertThrows(FtsServerClosedException.class, () -> fts.info("db").isDbRegistered());
		assertFalse(fts.admin().acquire());
	}

	@Test
	void ioFailureBeforeStopStaysIoException() {
		// Closing the server without a stop request makes the call fail as a plain IoException;
		// contrast stopThenFailureIsServerClosed.
		server.close();
		assertThrows(IoException.class, () -> fts.info("db").isDbRegistered());
	}

	@Test
	void changeLogAndIndexingState() {
		var log = fts.changeLog("db");
		assertFalse(log.hasRecords(null));
		// Two events are written. countRecords, readRecords with a limit of 1, and
		// collectStatistics then all see both records.
		log.writeEvents(Collections.enumeration(List.of(new FtsLogEvent(FtsLogEventType.Added, "Doc.A:1"),
				new FtsLogEvent(FtsLogEventType.Removed, "Doc.B:2"))));
		assertEquals(2, log.countRecords(null));
		assertEquals("Doc.A:1", log.readRecords(null, null, 1).get(0).record);
		// calcLogSizes must list exactly one file, which is written here as files.size() + 1 equal
		// to 2.
		assertEquals(2, log.calcLogSizes().files.size() + 1);
		assertEquals(2, log.collectStatistics("Doc\\.", null, null).totalCount);
		assertNotNull(log.currentTime());
		var state = fts.indexingState("db");
		assertEquals(0, state.getLastCommittedPoints(5).length);
		assertEquals(2, state.getRecordCount());
		// Committing a point one second past the log's current time leaves one committed point and
		// drops the record count from 2 to 0. After that, removeOutOfUseLogFiles reports 2.
		state.commitPoint(DateTime.of(log.currentTime().toEpochMilli() + 1000));
		assertEquals(1, state.getLastCommittedPoints(5).length);
		assertEquals(0, state.getRecordCount());
		assertEquals(2, log.removeOutOfUseLogFiles());
	}

	@Test
	void shortLongNames() {
		var names = fts.shortLongNames("db");
		// The saved dictionary has version 3. Adding one pair with version 0 returns 4, one above
		// the saved version. Reading back then gives both pairs, and the header reports 4.
		names.saveShortLongNames(new FtsShortLongNamesDict(List.of(new FtsShortLongNamePair("a", "alpha", "")), 3, "d"));
		assertEquals(4, names.addShortLongNames(new FtsShortLongNamesDict(List.of(new FtsShortLongNamePair("b", "beta", "x")), 0, "")));
		assertEquals(2, names.readShortLongNames().pairs.size());
		assertEquals(4, names.getShortLongNamesHeader().version);
	}

	@Test
	void remoteCache() {
		var cache = fts.cache("db");
		// getValue of a missing key returns null, and so does the first setValue. Each later
		// setValue returns the previous value, here v1.
		assertNull(cache.getValue("k"));
		assertNull(cache.setValue("k", "v1"));
		assertEquals("v1", cache.setValue("k", "v2"));
		// compareAndExchangeValue fails with the stale v1 and succeeds with the current v2, which
		// swaps in v3.
		assertFalse(cache.compareAndExchangeValue("k", "v1", "v3"));
		assertTrue(cache.compareAndExchangeValue("k", "v2", "v3"));
		cache.setValues(List.of(Map.entry("a", "1"), Map.entry("b", "2")));
		// getValues looks up the named keys and leaves out z, which is absent, so b is not part of
		// the reply.
		assertEquals(Map.of("a", "1"), cache.getValues("a", "z"));
		// The list form swaps a from 1 to 9 because the expected entry matches.
		assertTrue(cache.compareAndExchangeValues(List.of(Map.entry("a", "1")), List.of(Map.entry("a", "9"))));
		assertEquals(Map.of("a", "9", "b", "2", "k", "v3"), cache.getAllValues());
		// removeValues counts only the keys that existed, a and b but not z, which gives 2.
		assertEquals(2, cache.removeValues(List.of("a", "b", "z")));
		assertEquals(java.util.Set.of("k"), cache.getAllKeys());
	}

	@Test
	void synonyms() {
		var dicts = fts.dictionaries("db");
		// The Dynamic dictionary starts empty; replaceSynonyms fills it with one group, car and
		// auto.
		assertFalse(dicts.hasSynonyms(FtsSynonymDictionaryType.Dynamic));
		List<List<Synonym>> groups = List.of(List.of(new SynonymWord("car"), new SynonymWord("auto")));
		Enumeration<List<Synonym>> en = Collections.enumeration(groups);
		dicts.replaceSynonyms(new IFtsSynonymEnumeration() {
			public FtsSynonymDictionaryType getDictionaryType() {
				return FtsSynonymDictionaryType.Dynamic;
			}

			public boolean hasMoreElements() {
				return en.hasMoreElements();
			}

			public List<Synonym> nextElement() {
				return en.nextElement();
			}

			public void close() {
			}
		});
		assertTrue(dicts.hasSynonyms(FtsSynonymDictionaryType.Dynamic));
		// findSynonyms for auto returns its whole group, itself included. An unknown word gives an
		// empty list.
		assertEquals(groups.get(0), dicts.findSynonyms("auto", FtsSynonymDictionaryType.Dynamic));
		assertTrue(dicts.findSynonyms("bike", FtsSynonymDictionaryType.Dynamic).isEmpty());
		// readSynonyms returns true and passes the stored groups to the callback when the
		// dictionary has content. For the empty Static dictionary it returns false without calling
		// the callback, since calling it would run fail().
		assertTrue(dicts.readSynonyms(FtsSynonymDictionaryType.Dynamic, read -> assertEquals(groups, Collections.list(read))));
		assertFalse(dicts.readSynonyms(FtsSynonymDictionaryType.Static, read -> fail()));
	}
}
