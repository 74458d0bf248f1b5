// Stand-in for the full-text-search server (a host we lack): small in-memory server for running and testing the client.
package com.e1c.fts.standin;

import com.e1c.base.KeyValue;
import com.e1c.base.time.IDateTime;
import com.e1c.core.locale.LocaleTools;
import com.e1c.core.time.DateTime;
import com.e1c.fts.api.changes.FtsCommittedPoint;
import com.e1c.fts.api.changes.FtsLogCountsByType;
import com.e1c.fts.api.changes.FtsLogEvent;
import com.e1c.fts.api.changes.FtsLogFileSize;
import com.e1c.fts.api.changes.FtsLogRecord;
import com.e1c.fts.api.changes.FtsLogTotalSize;
import com.e1c.fts.api.changes.FtsShortLongNamePair;
import com.e1c.fts.api.changes.FtsShortLongNamesDict;
import com.e1c.fts.api.changes.FtsShortLongNamesHeader;
import com.e1c.fts.api.core.FtsDbParams;
import com.e1c.fts.api.core.FtsTokenizer;
import com.e1c.fts.api.dictionaries.FtsSynonymCompositionMode;
import com.e1c.fts.api.dictionaries.FtsSynonymDictionaryType;
import com.e1c.fts.api.dictionaries.IFtsAllDictionaries;
import com.e1c.fts.api.dictionaries.IFtsDictionaryEnumeration;
import com.e1c.fts.api.dictionaries.IFtsSynonymEnumeration;
import com.e1c.fts.api.dictionaries.Synonym;
import com.e1c.fts.api.exception.FtsDbNotFoundException;
import com.e1c.fts.api.exception.FtsIndexLockedException;
import com.e1c.fts.api.exception.FtsIndexNotFoundException;
import com.e1c.fts.api.model.FtsAttr;
import com.e1c.fts.api.model.FtsAttrDef;
import com.e1c.fts.api.model.FtsBaseSearchQuery;
import com.e1c.fts.api.model.FtsDbState;
import com.e1c.fts.api.model.FtsDocset;
import com.e1c.fts.api.model.FtsFoundDoc;
import com.e1c.fts.api.model.FtsFoundFragment;
import com.e1c.fts.api.model.FtsFoundFragments;
import com.e1c.fts.api.model.FtsFragmentsOptions;
import com.e1c.fts.api.model.FtsFragmentsQuery;
import com.e1c.fts.api.model.FtsHighFreqTerms;
import com.e1c.fts.api.model.FtsIndexFilter;
import com.e1c.fts.api.model.FtsIndexNumDocs;
import com.e1c.fts.api.model.FtsIndexState;
import com.e1c.fts.api.model.FtsResults;
import com.e1c.fts.api.model.FtsSearchQuery;
import com.e1c.fts.api.model.FtsTermStats;
import com.e1c.fts.api.search.DocNum;
import com.e1c.fts.api.search.TextHighlightRequest;
import com.e1c.fts.api.serialization.IFtsRemoteCacheReader.CompareAndExchange;
import com.e1c.fts.api.serialization.NumBytesFormat;
import com.e1c.fts.client.convert.ConvertersForChangeLog;
import com.e1c.fts.client.exception.ConvertExceptionToErrorInfo;
import com.e1c.fts.client.serialization.xml.FtsXmlSerializer;
import com.e1c.core.collection.En;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An in-memory stand-in for the full-text search server. It listens on this machine only and
 * answers the requests the client library sends: the command is the path after the application
 * name, functions are the path segments name(value), and bodies are the library's own XML
 * messages, read and written with FtsXmlSerializer. Errors go back as status 500 with an XML
 * error description. Everything is lost when it stops. Start it with: FtsStandInServer [port].
 */
public class FtsStandInServer implements AutoCloseable {

	private static final Pattern FUNCTION = Pattern.compile("([A-Za-z]+)\\((.*)\\)");
	private static final Set<String> COMMANDS = Set.of(
			"admin/server/stop()", "admin/register", "admin/clear", "admin/close", "admin/remove",
			"info/ping", "info/is-registered", "info/is-index-exists", "info/db-params", "info/db-state",
			"info/high-freq-terms", "index/freeze", "index/unfreeze", "index/put/docset()", "index/put/delta()",
			"index/reindex/start()", "index/reindex/finish()", "index/remove", "search", "search/fragments",
			"search/highlight", "change-log/has-records", "change-log/count-records", "change-log/current-time",
			"change-log/next-time-to-remove-logs", "change-log/remove-out-of-use-logs", "change-log/total-size",
			"change-log/collect-statistics", "change-log/read", "change-log/write",
			"change-log/short-long-names/save", "change-log/short-long-names/read",
			"change-log/short-long-names/header", "change-log/short-long-names/add",
			"indexing/state/last-committed-points", "indexing/state/record-count", "indexing/state/commit-point",
			"cache/cas-value", "cache/cas-values", "cache/remove-values", "cache/set-values", "cache/set-value",
			"cache/get-value", "cache/get-values", "cache/get-all-values", "cache/get-all-keys",
			"dictionaries/synonyms/replace", "dictionaries/synonyms/merge", "dictionaries/synonyms/find",
			"dictionaries/synonyms/read", "dictionaries/synonyms/exists");

	private final HttpServer http;
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	private final FtsXmlSerializer xml = new FtsXmlSerializer();
	private final Map<String, StandInDb> dbs = new ConcurrentHashMap<>();

	/**
	 * Port 0 takes any free port; getPort tells which.
	 */
	public FtsStandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(executor);
	}

	public static void main(String[] args) throws IOException {
		FtsStandInServer server = new FtsStandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		server.start();
		System.out.println("Stand-in full-text search server at http://localhost:" + server.getPort() + "/sm-searcher");
	}

	public void start() {
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	@Override
	public void close() {
		http.stop(0);
		executor.shutdown();
	}

	/** One request: the command, its functions and parameters, and the exchange to answer. */
	private static final class Call {
		final HttpExchange ex;
		String command;
		final Map<String, List<String>> functions = new HashMap<>();
		final Map<String, String> params = new HashMap<>();

		Call(HttpExchange ex) {
			this.ex = ex;
		}

		String fn(String name) {
			List<String> values = functions.get(name);
			return values == null ? "" : String.join(",", values);
		}

		IDateTime time(String name) {
			String text = fn(name);
			return text.isEmpty() ? null : ConvertersForChangeLog.DateTimeFromText.convert(text);
		}

		/** The request body; closing it leaves the exchange open for the answer. */
		InputStream body() {
			return new FilterInputStream(ex.getRequestBody()) {
				@Override
				public void close() {
				}
			};
		}
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	private static Call parse(HttpExchange ex) {
		Call call = new Call(ex);
		List<String> segments = new ArrayList<>(Arrays.asList(ex.getRequestURI().getRawPath().split("/")));
		segments.removeIf(String::isEmpty);
		if (!segments.isEmpty()) {
			segments.remove(0); // the application name
		}
		for (int k = segments.size(); k > 0 && call.command == null; k--) {
			String command = String.join("/", segments.subList(0, k));
			if (COMMANDS.contains(command)) {
				call.command = command;
				for (String segment : segments.subList(k, segments.size())) {
					Matcher m = FUNCTION.matcher(segment);
					if (m.matches()) {
						List<String> values = new ArrayList<>();
						for (String v : m.group(2).split(",", -1)) {
							values.add(decode(v));
						}
						call.functions.put(m.group(1), m.group(2).isEmpty() ? List.of() : values);
					}
				}
			}
		}
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					call.params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
		}
		return call;
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			Call call = parse(ex);
			try {
				if (call.command == null) {
					send(ex, 404, "text/plain", ("Unknown command " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8));
				} else {
					dispatch(call);
				}
			} catch (RuntimeException e) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				xml.getErrorInfoWriter().writeErrorInfo(out, new ConvertExceptionToErrorInfo().convert(e));
				send(ex, 500, "text/xml; charset=UTF-8", out.toByteArray());
			}
		}
	}

	private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
		ex.getRequestBody().transferTo(OutputStream.nullOutputStream());
		if (code == 204 || body.length == 0) {
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	private static void status(Call call, int code) throws IOException {
		send(call.ex, code, "text/plain", new byte[0]);
	}

	private static void text(Call call, Object value) throws IOException {
		send(call.ex, 200, "text/plain; charset=UTF-8", String.valueOf(value).getBytes(StandardCharsets.UTF_8));
	}

	private static void xml(Call call, int code, Consumer<OutputStream> writer) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writer.accept(out);
		send(call.ex, code, "text/xml; charset=UTF-8", out.toByteArray());
	}

	private StandInDb db(Call call) {
		StandInDb db = dbs.get(call.fn("db"));
		if (db == null) {
			throw new FtsDbNotFoundException(call.fn("db"));
		}
		return db;
	}

	private static StandInDb.Index index(StandInDb db, Call call) {
		StandInDb.Index index = db.indices.get(call.fn("idx"));
		if (index == null) {
			throw new FtsIndexNotFoundException(db.params.dbName, call.fn("idx"));
		}
		return index;
	}

	private void dispatch(Call call) throws IOException {
		String command = call.command;
		if (command.startsWith("admin/") || command.startsWith("info/")) {
			admin(call);
			return;
		}
		StandInDb db = db(call);
		synchronized (db) {
			if (command.startsWith("index/")) {
				index(call, db);
			} else if (command.startsWith("search")) {
				search(call, db);
			} else if (command.startsWith("change-log/short-long-names/")) {
				names(call, db);
			} else if (command.startsWith("change-log/") || command.startsWith("indexing/")) {
				changeLog(call, db);
			} else if (command.startsWith("cache/")) {
				cache(call, db);
			} else {
				dictionaries(call, db);
			}
		}
	}

	private void admin(Call call) throws IOException {
		StandInDb db = dbs.get(call.fn("db"));
		switch (call.command) {
			case "info/ping" -> text(call, "pong");
			case "admin/server/stop()" -> {
				text(call, "stopping");
				new Thread(this::close).start();
			}
			case "admin/register" -> {
				if (db != null) {
					status(call, 200);
					return;
				}
				db = new StandInDb(registerParams(call));
				if (call.functions.containsKey("dictionaries")) {
					try (IFtsAllDictionaries all = xml.getDictionariesReader().readDictionaries(call.body())) {
						while (all.hasMoreElements()) {
							try (IFtsDictionaryEnumeration<?> dict = all.nextElement()) {
								if (dict instanceof IFtsSynonymEnumeration) {
									IFtsSynonymEnumeration synonyms = (IFtsSynonymEnumeration) dict;
									db.synonyms.put(synonyms.getDictionaryType(), Collections.list(synonyms));
								}
							}
						}
					}
				}
				dbs.put(db.params.dbName, db);
				status(call, 201);
			}
			case "admin/clear", "admin/close", "admin/remove" -> {
				if (db == null) {
					status(call, 404);
					return;
				}
				if (call.command.equals("admin/clear")) {
					synchronized (db) {
						db.indices.values().forEach(i -> i.docs.clear());
					}
				} else if (call.command.equals("admin/remove")) {
					dbs.remove(db.params.dbName);
				}
				status(call, 200);
			}
			case "info/is-registered" -> status(call, db != null ? 201 : 200);
			case "info/is-index-exists" -> status(call, db != null && db.indices.containsKey(call.fn("idx")) ? 201 : 200);
			case "info/db-params" -> {
				if (db == null) {
					status(call, 204);
				} else {
					StandInDb found = db;
					xml(call, 200, out -> xml.getDbParamsWriter().writeDbParams(out, found.params));
				}
			}
			case "info/db-state" -> {
				if (db == null) {
					status(call, 204);
				} else {
					FtsDbState state = dbState(db);
					xml(call, 200, out -> xml.getDbStateWriter().writeDbState(out, state, NumBytesFormat.Grouped));
				}
			}
			default -> {
				if (db == null) {
					status(call, 204);
				} else {
					FtsHighFreqTerms terms = highFreqTerms(db, call.fn("field"),
							call.fn("terms").isEmpty() ? 10 : Integer.parseInt(call.fn("terms")));
					xml(call, 200, out -> xml.getHighFreqTermsWriter().writeHighFreqTerms(out, terms));
				}
			}
		}
	}

	private static FtsDbParams registerParams(Call call) {
		FtsDbParams params = new FtsDbParams(call.fn("db"));
		String locale = call.fn("locale");
		params.locale = LocaleTools.findLocale(locale.equals("-") ? "" : locale);
		params.estimatedSize = call.fn("size").isEmpty() ? -1 : Long.parseLong(call.fn("size"));
		params.strictSearch = call.fn("strict").equals("1");
		params.tokenizer = FtsTokenizer.fromName(call.fn("tokenizer"));
		if (!call.fn("staticSynonyms").isEmpty()) {
			params.staticSynonyms = FtsSynonymCompositionMode.fromName(call.fn("staticSynonyms"));
		}
		if (!call.fn("dynamicSynonyms").isEmpty()) {
			params.dynamicSynonyms = FtsSynonymCompositionMode.fromName(call.fn("dynamicSynonyms"));
		}
		return params;
	}

	private static FtsDbState dbState(StandInDb db) {
		FtsDbState state = new FtsDbState();
		state.dbParams = db.params;
		state.lastUpdatedTime = db.lastUpdated;
		state.totalSizeInBytes = 0;
		List<FtsIndexState> indices = new ArrayList<>();
		for (StandInDb.Index index : db.indices.values()) {
			FtsIndexState s = new FtsIndexState();
			s.indexName = index.name;
			s.numAvailableDocs = index.docs.size();
			s.currentIndexSize = index.size();
			s.segmentCount = index.docs.isEmpty() ? 0 : 1;
			s.lastUpdatedTime = index.lastUpdated;
			s.reindexMode = index.reindex;
			s.isIndexFrozen = index.frozen;
			state.numAvailableDocs += s.numAvailableDocs;
			state.totalSizeInBytes += s.currentIndexSize;
			state.countReindexMode += index.reindex ? 1 : 0;
			indices.add(s);
		}
		state.indices = indices.toArray(new FtsIndexState[0]);
		return state;
	}

	private static FtsHighFreqTerms highFreqTerms(StandInDb db, String field, int numTerms) {
		Map<String, long[]> stats = new TreeMap<>();
		for (StandInDb.Stored doc : db.allDocs()) {
			Set<String> seen = new HashSet<>();
			for (Map.Entry<String, String> text : doc.texts.entrySet()) {
				if (field.isEmpty() || field.equals(text.getKey())) {
					for (String token : StandInQuery.tokenize(text.getValue())) {
						long[] s = stats.computeIfAbsent(token, t -> new long[2]);
						s[0] += seen.add(token) ? 1 : 0;
						s[1]++;
					}
				}
			}
		}
		List<FtsTermStats> terms = new ArrayList<>();
		stats.forEach((term, s) -> terms.add(new FtsTermStats(term, (int) s[0], s[1])));
		terms.sort(Comparator.comparingLong((FtsTermStats t) -> -t.totalFreq));
		FtsHighFreqTerms result = new FtsHighFreqTerms();
		result.dbName = db.params.dbName;
		result.field = field;
		result.terms = terms.subList(0, Math.min(numTerms, terms.size())).toArray(new FtsTermStats[0]);
		result.indices = db.indices.values().stream()
				.map(i -> new FtsIndexNumDocs(i.name, i.docs.size())).toArray(FtsIndexNumDocs[]::new);
		return result;
	}

	private static void checkNotFrozen(StandInDb.Index index) {
		if (index.frozen) {
			throw new FtsIndexLockedException("The index '" + index.name + "' is frozen.", null);
		}
	}

	private void index(Call call, StandInDb db) throws IOException {
		switch (call.command) {
			case "index/put/docset()" -> {
				FtsDocset docset = xml.getDocsetReader().createDocset(call.body());
				try (var docs = docset.docs) {
					String name = docset.schema.getId().getIndexName();
					StandInDb.Index index = db.indices.computeIfAbsent(name, n -> new StandInDb.Index(n, docset.schema));
					checkNotFrozen(index);
					index.schema = docset.schema;
					while (docs.hasMoreElements()) {
						db.put(index, docs.nextElement());
					}
				}
			}
			case "index/put/delta()" -> {
				StandInDb.Index index = db.indices.get(call.fn("idx"));
				if (index == null) {
					status(call, 404);
					return;
				}
				checkNotFrozen(index);
				index.deltas.add(call.body().readAllBytes());
			}
			case "index/reindex/start()" -> db.indices.computeIfAbsent(call.fn("idx"), n -> new StandInDb.Index(n,
					new com.e1c.fts.client.model.FtsDocSchema(com.e1c.fts.api.model.FtsSchemaId.of(n, 0)))).reindex = true;
			case "index/reindex/finish()" -> index(db, call).reindex = false;
			case "index/remove" -> {
				StandInDb.Index index = index(db, call);
				String where = call.params.get("where");
				if (where == null) {
					db.indices.remove(index.name);
				} else if (where.equals("*")) {
					index.docs.clear();
				} else {
					StandInQuery query = StandInQuery.parse(where);
					index.docs.values().removeIf(d -> query.score(d) > 0);
				}
			}
			default -> {
				boolean freeze = call.command.equals("index/freeze");
				if (call.fn("idx").isEmpty()) {
					db.indices.values().forEach(i -> i.frozen = freeze);
				} else {
					index(db, call).frozen = freeze;
				}
			}
		}
		status(call, 200);
	}

	private void search(Call call, StandInDb db) throws IOException {
		if (call.command.equals("search/highlight")) {
			TextHighlightRequest request = xml.getTextHighlightReader().readTextHighlightRequest(call.body());
			List<Pattern> words = StandInQuery.parse(request.userQuery).words();
			String[][] tokens = new String[request.textPieces.size()][];
			for (int i = 0; i < tokens.length; i++) {
				tokens[i] = matches(request.textPieces.get(i), words).toArray(new String[0]);
			}
			xml(call, 200, out -> xml.getTextHighlightWriter().writeFoundTokens(out, tokens));
			return;
		}
		FtsBaseSearchQuery query;
		List<StandInDb.Stored> candidates;
		int skip = 0;
		int take = Integer.MAX_VALUE;
		if (call.command.equals("search")) {
			FtsSearchQuery search = xml.getSearchQueryReader().readSearchQuery(call.body());
			query = search;
			candidates = db.allDocs();
			skip = search.skip;
			take = search.take;
		} else {
			FtsFragmentsQuery fragments = xml.getFragmentsQueryReader().readFragmentsQuery(call.body());
			query = fragments;
			Set<Integer> nums = new HashSet<>();
			fragments.docNums.forAll((DocNum n) -> nums.add(n.docNum));
			candidates = db.allDocs();
			candidates.removeIf(d -> !nums.contains(d.num));
		}
		StandInQuery user = StandInQuery.parse(query.userQuery);
		StandInQuery scope = query.scopeQuery == null || query.scopeQuery.isBlank() ? null : StandInQuery.parse(query.scopeQuery);
		Map<StandInDb.Stored, Double> scores = new LinkedHashMap<>();
		for (StandInDb.Stored doc : candidates) {
			double score = user.score(doc);
			if (score > 0 && (scope == null || scope.score(doc) > 0) && accepts(query.indices, doc.indexName)) {
				scores.put(doc, score / (1 + score));
			}
		}
		List<StandInDb.Stored> found = new ArrayList<>(scores.keySet());
		found.sort(Comparator.comparingDouble((StandInDb.Stored d) -> -scores.get(d)).thenComparingInt(d -> d.num));
		FtsResults results = new FtsResults();
		results.userQuery = query.userQuery;
		results.scopeQuery = query.scopeQuery == null ? "" : query.scopeQuery;
		results.session = query.session == null ? "" : query.session;
		results.skip = skip;
		results.take = take;
		results.total = found.size();
		List<Pattern> words = user.words();
		if (query.needTerms) {
			words.forEach(w -> results.simpleTerms.add(w.pattern().replaceAll("\\\\[QE]", "")));
		}
		List<FtsFoundDoc> docs = new ArrayList<>();
		for (StandInDb.Stored doc : found.subList(Math.min(skip, found.size()), (int) Math.min((long) skip + take, found.size()))) {
			docs.add(foundDoc(doc, scores.get(doc), query, words));
		}
		results.docs = En.toCloseable(Collections.enumeration(docs), null);
		xml(call, 200, out -> xml.getResultWriter().writeResults(out, results));
	}

	private static boolean accepts(FtsIndexFilter filter, String indexName) {
		if (filter == null || filter.names.isEmpty()) {
			return true;
		}
		boolean listed = filter.names.stream().anyMatch(n -> filter.hasPatterns ? indexName.matches(n) : indexName.equals(n));
		return listed != filter.inverted;
	}

	/** The words of the text that match any of the patterns, in their own letter case. */
	private static List<String> matches(String text, List<Pattern> words) {
		List<String> result = new ArrayList<>();
		for (String token : text.split("[^\\p{L}\\p{N}]+")) {
			String lower = token.toLowerCase();
			if (!token.isEmpty() && !result.contains(token) && words.stream().anyMatch(w -> w.matcher(lower).matches())) {
				result.add(token);
			}
		}
		return result;
	}

	private static FtsFoundDoc foundDoc(StandInDb.Stored stored, double score, FtsBaseSearchQuery query, List<Pattern> words) {
		FtsFoundDoc doc = new FtsFoundDoc();
		doc.indexName = stored.indexName;
		doc.score = (float) score;
		doc.docNum = stored.num;
		doc.path = stored.doc.path;
		if (!Boolean.FALSE.equals(query.needTitles)) {
			doc.title = stored.doc.getTitle();
		}
		Set<String> wanted = new HashSet<>();
		if (query.attrs != null) {
			wanted.addAll(Collections.list(query.attrs.getEnumeration()));
		}
		for (FtsAttr attr : stored.doc.getAttrs().values()) {
			FtsAttrDef def = stored.doc.schema.getAttr(attr.id);
			if (wanted.isEmpty() ? attr.stored || (def != null && def.stored) : wanted.contains(attr.id)) {
				doc.attrs.add(FtsAttr.stored(attr.id, attr.value, attr.type));
			}
		}
		if (query.needFragments) {
			FtsFragmentsOptions opt = query.fragmentsOpt != null ? query.fragmentsOpt : new FtsFragmentsOptions();
			List<FtsFoundFragment> fragments = new ArrayList<>();
			for (Map.Entry<String, String> text : stored.texts.entrySet()) {
				List<String> tokens = matches(text.getValue(), words);
				if (!tokens.isEmpty() && fragments.size() < opt.maxNumFragments) {
					fragments.add(fragment(text.getKey(), text.getValue(), tokens, opt));
				}
			}
			doc.fragments = new FtsFoundFragments(fragments);
		}
		return doc;
	}

	/** The text around the first found token, each found token put between the tags. */
	private static FtsFoundFragment fragment(String field, String text, List<String> tokens, FtsFragmentsOptions opt) {
		int first = text.indexOf(tokens.get(0));
		int from = Math.max(0, first - opt.fragmentSize / 2);
		String piece = text.substring(from, Math.min(text.length(), from + opt.fragmentSize));
		for (String token : tokens) {
			piece = piece.replaceAll("(?<![\\p{L}\\p{N}])" + Pattern.quote(token) + "(?![\\p{L}\\p{N}])",
					Matcher.quoteReplacement(opt.openTag + token + opt.closeTag));
		}
		FtsFoundFragment.Builder builder = FtsFoundFragment.builder().setFragment(piece).setRefName(field)
				.setAbsPosition(first);
		tokens.forEach(builder::addToken);
		return builder.build();
	}

	private void changeLog(Call call, StandInDb db) throws IOException {
		Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
		switch (call.command) {
			case "change-log/write" -> {
				try (var events = xml.getChangeLogReader().readLogEvents(call.body())) {
					while (events.hasMoreElements()) {
						FtsLogEvent e = events.nextElement();
						db.log.add(new FtsLogRecord(DateTime.of(now), e.type, e.record));
					}
				}
				status(call, 200);
			}
			case "change-log/read" -> {
				List<FtsLogRecord> records = db.records(call.time("from"), call.time("to"));
				int max = call.fn("max").isEmpty() ? records.size() : Math.min(records.size(), Integer.parseInt(call.fn("max")));
				xml(call, 200, out -> xml.getChangeLogWriter().writeLogRecords(out,
						Collections.enumeration(records.subList(0, max))));
			}
			case "change-log/has-records" -> status(call, db.records(call.time("from"), null).isEmpty() ? 204 : 200);
			case "change-log/count-records" -> text(call, db.records(call.time("from"), null).size());
			case "change-log/current-time" -> text(call, timeText(now));
			case "change-log/next-time-to-remove-logs" -> text(call, timeText(now.plus(Duration.ofDays(1))));
			case "change-log/remove-out-of-use-logs" -> {
				IDateTime indexed = db.lastIndexedPoint();
				int before = db.log.size();
				if (indexed != null) {
					db.log.removeIf(r -> r.time.toEpochMilli() < indexed.toEpochMilli());
				}
				text(call, before - db.log.size());
			}
			case "change-log/total-size" -> {
				Map<Instant, Long> days = new TreeMap<>();
				long total = 0;
				for (FtsLogRecord r : db.log) {
					long size = r.record.getBytes(StandardCharsets.UTF_8).length;
					days.merge(Instant.ofEpochMilli(r.time.toEpochMilli()).truncatedTo(ChronoUnit.DAYS), size, Long::sum);
					total += size;
				}
				List<FtsLogFileSize> files = new ArrayList<>();
				days.forEach((day, size) -> files.add(new FtsLogFileSize(DateTime.of(day), size)));
				IDateTime from = db.log.isEmpty() ? DateTime.of(now) : db.log.get(0).time;
				IDateTime to = db.log.isEmpty() ? DateTime.of(now) : db.log.get(db.log.size() - 1).time;
				FtsLogTotalSize size = new FtsLogTotalSize(total, files, from, to);
				xml(call, 200, out -> xml.getChangeLogWriter().writeLogTotalSize(out, size, NumBytesFormat.Strict));
			}
			case "change-log/collect-statistics" -> {
				Pattern type = Pattern.compile(new String(Base64.getUrlDecoder().decode(call.fn("type")), StandardCharsets.UTF_8));
				Map<String, Long> counts = new TreeMap<>();
				long total = 0;
				for (FtsLogRecord r : db.records(call.time("from"), call.time("to"))) {
					Matcher m = type.matcher(r.record);
					if (m.find()) {
						counts.merge(m.group(), 1L, Long::sum);
						total++;
					}
				}
				IDateTime from = Objects.requireNonNullElse(call.time("from"), DateTime.of(0));
				IDateTime to = Objects.requireNonNullElse(call.time("to"), DateTime.of(now));
				FtsLogCountsByType stat = new FtsLogCountsByType(counts, total, from, to);
				xml(call, 200, out -> xml.getChangeLogWriter().writeLogCountsByType(out, stat));
			}
			case "indexing/state/commit-point" -> {
				db.points.add(new FtsCommittedPoint(call.time("commitPoint"), DateTime.of(now)));
				status(call, 200);
			}
			case "indexing/state/record-count" -> text(call, db.records(db.lastIndexedPoint(), null).size());
			default -> {
				int count = Math.min(db.points.size(), Integer.parseInt(call.fn("count")));
				if (count <= 0) {
					status(call, 204);
					return;
				}
				FtsCommittedPoint[] points = db.points.subList(db.points.size() - count, db.points.size())
						.toArray(new FtsCommittedPoint[0]);
				xml(call, 200, out -> xml.getIndexingStateWriter().writeCommittedPoints(out, points));
			}
		}
	}

	private static String timeText(Instant time) {
		return ConvertersForChangeLog.DateTimeToText.convert(DateTime.of(time));
	}

	private void names(Call call, StandInDb db) throws IOException {
		switch (call.command) {
			case "change-log/short-long-names/save" -> {
				db.names = xml.getShortLongNamesDictReader().readShortLongNamesDict(call.body());
				text(call, db.names.version);
			}
			case "change-log/short-long-names/add" -> {
				FtsShortLongNamesDict addition = xml.getShortLongNamesDictReader().readShortLongNamesDict(call.body());
				List<FtsShortLongNamePair> pairs = new ArrayList<>(db.names.pairs);
				pairs.addAll(addition.pairs);
				db.names = new FtsShortLongNamesDict(pairs, db.names.version + 1, db.names.descr);
				text(call, db.names.version);
			}
			case "change-log/short-long-names/read" -> {
				FtsShortLongNamesDict names = db.names;
				xml(call, 200, out -> xml.getShortLongNamesDictWriter().writeShortLongNamesDict(out, names));
			}
			default -> {
				FtsShortLongNamesHeader header = new FtsShortLongNamesHeader(db.names.version, db.names.descr);
				xml(call, 200, out -> xml.getShortLongNamesDictWriter().writeShortLongNamesHeader(out, header));
			}
		}
	}

	private void cache(Call call, StandInDb db) throws IOException {
		var reader = xml.getRemoteCacheReader();
		var writer = xml.getRemoteCacheWriter();
		Map<String, String> cache = db.cache;
		switch (call.command) {
			case "cache/get-value" -> {
				String key = reader.readKey(call.body());
				if (!cache.containsKey(key)) {
					status(call, 204);
				} else {
					xml(call, 200, out -> writer.writeKeyValueEntry(out, KeyValue.of(key, cache.get(key))));
				}
			}
			case "cache/set-value" -> {
				Map.Entry<String, String> kv = reader.readKeyValueEntry(call.body());
				String previous = put(cache, kv.getKey(), kv.getValue());
				if (previous == null) {
					status(call, 204);
				} else {
					xml(call, 200, out -> writer.writeKeyValueEntry(out, KeyValue.of(kv.getKey(), previous)));
				}
			}
			case "cache/cas-value" -> {
				CompareAndExchange cas = reader.readCompareAndExchangeValue(call.body());
				boolean match = cas != null && Objects.equals(cache.get(cas.key), cas.expectedValue);
				if (match) {
					put(cache, cas.key, cas.newValue);
				}
				status(call, match ? 200 : 204);
			}
			case "cache/cas-values" -> {
				List<Map.Entry<String, String>> expected = new ArrayList<>();
				List<Map.Entry<String, String>> values = new ArrayList<>();
				reader.readCompareAndExchangeValues(call.body(), expected, values);
				boolean match = expected.stream().allMatch(e -> Objects.equals(cache.get(e.getKey()), e.getValue()));
				if (match) {
					values.forEach(e -> put(cache, e.getKey(), e.getValue()));
				}
				status(call, match ? 200 : 204);
			}
			case "cache/get-values", "cache/get-all-values" -> {
				Map<String, String> found = new TreeMap<>(cache);
				if (call.command.equals("cache/get-values")) {
					found.keySet().retainAll(reader.readKeySet(call.body()));
				}
				if (found.isEmpty()) {
					status(call, 204);
				} else {
					xml(call, 200, out -> writer.writeKeyValueList(out, found.entrySet()));
				}
			}
			case "cache/get-all-keys" -> {
				if (cache.isEmpty()) {
					status(call, 204);
				} else {
					Set<String> keys = new TreeMap<>(cache).keySet();
					xml(call, 200, out -> writer.writeKeySet(out, keys));
				}
			}
			case "cache/set-values" -> {
				reader.readKeyValueList(call.body()).forEach(e -> put(cache, e.getKey(), e.getValue()));
				status(call, 200);
			}
			default -> {
				int removed = 0;
				for (String key : reader.readKeySet(call.body())) {
					removed += cache.remove(key) != null ? 1 : 0;
				}
				text(call, removed);
			}
		}
	}

	/** A null value removes the key; returns the value it held. */
	private static String put(Map<String, String> cache, String key, String value) {
		return value == null ? cache.remove(key) : cache.put(key, value);
	}

	private void dictionaries(Call call, StandInDb db) throws IOException {
		FtsSynonymDictionaryType type = call.fn("type").equals("static")
				? FtsSynonymDictionaryType.Static : FtsSynonymDictionaryType.Dynamic;
		List<List<Synonym>> groups = db.synonyms.computeIfAbsent(type, t -> new ArrayList<>());
		switch (call.command) {
			case "dictionaries/synonyms/replace", "dictionaries/synonyms/merge" -> {
				try (IFtsSynonymEnumeration read = xml.getSynonymsReader().readSynonyms(call.body())) {
					List<List<Synonym>> target = db.synonyms.computeIfAbsent(read.getDictionaryType(), t -> new ArrayList<>());
					if (call.command.endsWith("replace")) {
						target.clear();
					}
					target.addAll(Collections.list(read));
				}
				status(call, 200);
			}
			case "dictionaries/synonyms/find" -> {
				String synonym = call.params.getOrDefault("synonym", "");
				List<List<Synonym>> found = new ArrayList<>();
				groups.stream().filter(g -> g.stream().anyMatch(s -> s.toString().equalsIgnoreCase(synonym)))
						.findFirst().ifPresent(found::add);
				if (found.isEmpty()) {
					status(call, 204);
				} else {
					xml(call, 200, out -> xml.getSynonymsWriter().writeSynonyms(out, synonyms(type, found)));
				}
			}
			case "dictionaries/synonyms/read" -> {
				if (groups.isEmpty()) {
					status(call, 204);
				} else {
					xml(call, 200, out -> xml.getSynonymsWriter().writeSynonyms(out, synonyms(type, groups)));
				}
			}
			default -> status(call, groups.isEmpty() ? 204 : 200);
		}
	}

	private static IFtsSynonymEnumeration synonyms(FtsSynonymDictionaryType type, List<List<Synonym>> groups) {
		var en = Collections.enumeration(groups);
		return new IFtsSynonymEnumeration() {
			@Override
			public FtsSynonymDictionaryType getDictionaryType() {
				return type;
			}

			@Override
			public boolean hasMoreElements() {
				return en.hasMoreElements();
			}

			@Override
			public List<Synonym> nextElement() {
				return en.nextElement();
			}

			@Override
			public void close() {
			}
		};
	}
}
