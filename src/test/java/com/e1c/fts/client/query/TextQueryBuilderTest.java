/*
 * Checks the query text TextQueryBuilder renders: escaping of syntax characters, terms, phrases,
 * AND and OR groups, the must, not and boost modifiers, ranges, and the shared Empty query, which
 * swallows modifiers.
 */
package com.e1c.fts.client.query;

import static org.junit.jupiter.api.Assertions.*;

import com.e1c.base.RangeType;
import com.e1c.fts.api.query.ITextQuery;
import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class TextQueryBuilderTest {
	private final TextQueryBuilder qb = new TextQueryBuilder();

	@Test
	void escapesEverySyntaxCharAndUnescapesBack() {
		// Each of these characters, backslash included, gets one leading backslash. On unescape, a
		// trailing lone backslash is dropped, so "ab\" gives "ab".
		String special = "+-&|!(){}[]^\"~*?:\\";
		StringBuilder expected = new StringBuilder();
		for (char c : special.toCharArray()) {
			expected.append('\\').append(c);
		}
		assertEquals(expected + " abc", qb.escapeChars(special + " abc"));
		assertEquals("a\\+b", qb.term("a+b").toString());
		assertEquals("42", qb.term(42).toString());
		assertEquals(special + " abc", qb.unescapeChars(qb.escapeChars(special + " abc")));
		assertEquals("a+b\\", qb.unescapeChars("a\\+b\\\\"));
		assertEquals("ab", qb.unescapeChars("ab\\"));
	}

	@Test
	void termRejectsSpacesAndEmptyGivesEmpty() {
		// term refuses text containing a space; empty or null text gives the shared Empty.
		assertThrows(IllegalArgumentException.class, () -> qb.term("big cat"));
		assertSame(TextQueryBuilder.Empty, qb.term(""));
		assertSame(TextQueryBuilder.Empty, qb.term(null));
	}

	@Test
	void phraseSplitsTermsAndQuotes() {
		// The list form skips empty items and escapes quotes, and a list of only empty items gives
		// Empty. The string form also splits on hyphens and runs of spaces, yet an empty string
		// still renders as two quotes.
		assertEquals("\"big cat dog\"", qb.phrase(List.of("big cat", "", "dog")).toString());
		assertEquals("\"say\\\"hi\"", qb.phrase(List.of("say\"hi")).toString());
		assertSame(TextQueryBuilder.Empty, qb.phrase(List.of("", "")));
		assertEquals("\"foo bar baz\"", qb.phrase("foo-bar  baz").toString());
		assertEquals("\"\"", qb.phrase("").toString());
	}

	@Test
	void andOrRenderByOperandCount() {
		ITextQuery a = qb.term("a");
		ITextQuery b = qb.term("b");
		// No operands render as empty text, one operand as itself, and two operands joined in
		// parentheses, nesting as needed.
		assertEquals("", qb.and().toString());
		assertEquals("a", qb.and(a).toString());
		assertEquals("a", qb.or(a).toString());
		assertEquals("(a AND b)", qb.and(a, b).toString());
		assertEquals("(a OR b)", qb.or(a, b).toString());
		assertEquals("(a AND (a OR b))", qb.and(List.of(a, qb.or(a, b))).toString());
	}

	@Test
	void mustNotAndBoostPrefixOrSuffix() {
		ITextQuery x = qb.term("x");
		assertEquals("+x", x.must().toString());
		assertEquals("-x", x.not().toString());
		assertEquals("-(a OR b)", qb.or(qb.term("a"), qb.term("b")).not().toString());
		// Boost is checked under a German locale to show it prints a dot, not a comma, with two
		// decimals. must applied after boost still puts the + first.
		Locale saved = Locale.getDefault();
		try {
			Locale.setDefault(Locale.GERMANY);
			assertEquals("x^1.50", x.boost(1.5f).toString());
			assertEquals("+x^2.00", x.boost(2).must().toString());
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	void rangeBracketsFollowRangeType() {
		// The default range is inclusive at both ends. Each RangeType picks [ or { per side, and
		// the bounds are escaped, as in a\-b.
		assertEquals("price:[1 TO 9]", qb.range("price", 1, 9).toString());
		assertEquals("price:[1 TO 9}", qb.range("price", 1, 9, RangeType.InclusiveExclusive).toString());
		assertEquals("price:{1 TO 9]", qb.range("price", 1, 9, RangeType.ExclusiveInclusive).toString());
		assertEquals("d:{a\\-b TO c}", qb.range("d", "a-b", "c", RangeType.ExclusiveExclusive).toString());
	}

	@Test
	void emptyIgnoresModifiers() {
		// Empty ignores boost, not and must, and must returns the same instance.
		assertEquals("", TextQueryBuilder.Empty.boost(3).not().must().toString());
		assertSame(TextQueryBuilder.Empty, TextQueryBuilder.Empty.must());
	}
}
