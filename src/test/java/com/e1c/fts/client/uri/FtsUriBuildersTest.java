/*
 * Checks the exact URIs that the admin, search, index and change-log builders produce. The tests
 * cover which options become path segments, how values are percent-encoded or turned into unpadded
 * URL-safe Base64 of UTF-8 text, which unset, null or empty options are left out, and which values
 * go into the query string.
 */
package com.e1c.fts.client.uri;

import static org.junit.jupiter.api.Assertions.*;

import com.e1c.core.time.DateTime;
import com.e1c.fts.api.core.FtsTokenizer;
import com.e1c.fts.api.search.DocNum;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class FtsUriBuildersTest {
	private static String b64url(String s) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Builds the request and renders its full URI as text for comparison.
	 */
	private static String uri(FtsUriBuilderAbstract<?> b) {
		return b.build().toUri().toString();
	}

	@Test
	void registerDbEncodesValuesAndSkipsUnsetOptions() {
		String path = "/data/ф?x>";
		// dbSize(0) adds no size segment, Locale.ROOT becomes "-", and the space in the name
		// becomes %20.
		assertEquals("http://localhost:8080/app/admin/register/db(my%20db)/locale(-)/strict(1)/path(" + b64url(path) + ")",
				uri(FtsUriBuilderAdmin.registerDb().baseUri("http://localhost:8080/app").dbName("my db")
						.locale(Locale.ROOT).strictSearch(true).dbSize(0).customDbPath(path)));
		assertEquals("http://localhost/sm-searcher/admin/register/db(%D0%B1%D0%B0%D0%B7%D0%B0)/locale(ru_RU)/size(1024)/strict(0)/tokenizer(Whitespace)",
				uri(FtsUriBuilderAdmin.registerDb(1024).dbName("база").locale(new Locale("ru", "RU"))
						.strictSearch(false).tokenizer(FtsTokenizer.Whitespace).tokenizer(null)));
		// With no name and size -1, only the command path remains.
		assertEquals("http://localhost/sm-searcher/admin/register", uri(FtsUriBuilderAdmin.registerDb(-1).locale(null)));
	}

	@Test
	void searchJoinsListsAndSendsQueryParams() {
		FtsUriBuilderSearch b = FtsUriBuilderSearch.search().dbName("db").inverted(true)
				.addIndices("a", "b").addAttrs("x", "y").needTitles(true)
				.addDocNums(new DocNum(2, 150), new DocNum(0, 1)).skip(0).take(10).locale("")
				.query("cat & dog").scope("s").format("");
		// Commas inside a DocNum pair become %2C while commas between pairs stay plain. An empty
		// locale becomes "-", but an empty format is still sent as format=.
		assertEquals("http://localhost/sm-searcher/search/db(db)/invert()/indices(a,b)/load(x,y)/titles(1)"
				+ "/docs(2%2C150,0%2C1)/skip(0)/take(10)/locale(-)?query=cat%20%26%20dog&scope=s&format=", uri(b));
		// Null query, scope and format produce no query string at all.
		assertEquals("http://localhost/sm-searcher/search/fragments/titles(0)",
				uri(FtsUriBuilderSearch.fragments().needTitles(false).query(null).scope(null).format(null)));
	}

	@Test
	void removeAllSendsWhereStarAndRecipientAsBase64() {
		// The asterisk in where is percent-encoded as %2A.
		assertEquals("http://localhost/sm-searcher/index/remove/db(d)/idx(i)?where=%2A",
				uri(FtsUriBuilderIndex.removeAll("d", "i")));
		assertEquals("http://localhost/sm-searcher/index/put/docset()/recipient(" + b64url("a/b+c") + ")",
				uri(FtsUriBuilderIndex.putDocset().recipient("a/b+c")));
	}

	@Test
	void changeLogStatisticsHasDefaultTypeAndRange() {
		// collectStatistics without a type sends this regex by default; setTypeRegex("") removes
		// the segment.
		String regex = "(\\w+[\\\\\\/:{}()<>.,;]{1,4})+";
		assertEquals("http://localhost/sm-searcher/change-log/collect-statistics/type(" + b64url(regex) + ")",
				uri(FtsUriBuilderChangeLog.collectStatistics()));
		long t = 1704164645000L; // 2024-01-02T03:04:05Z
		// Colons in the ISO times become %3A, and the end of the range is t + 1000 ms, one second
		// later.
		assertEquals("http://localhost/sm-searcher/change-log/read/from(2024-01-02T03%3A04%3A05Z)"
				+ "/to(2024-01-02T03%3A04%3A06Z)/max(5)",
				uri(FtsUriBuilderChangeLog.read().setReadRange(DateTime.of(t), DateTime.of(t + 1000))
						.setReadMaxCount(5)));
		assertEquals("http://localhost/sm-searcher/change-log/collect-statistics",
				uri(FtsUriBuilderChangeLog.collectStatistics().setTypeRegex("")));
	}
}
