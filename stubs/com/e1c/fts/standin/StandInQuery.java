// Stand-in for the full-text-search server (a host we lack): small in-memory server for running and testing the client.
package com.e1c.fts.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A full-text query as the stand-in server understands it: words (with * and ? wildcards),
 * "phrases", field:query, field:[lo TO up] ranges with { } for exclusive bounds, + and - prefixes,
 * NOT, AND, OR, parentheses and ^boost. Words next to each other must all match. Backslash
 * escapes a character. score gives 0 for a document that does not match.
 */
final class StandInQuery {

	/** The texts of a document by field id; text() gives all of them. */
	interface Doc {
		Map<String, String> texts();
	}

	private interface Node {
		double score(Doc doc, String field);

		void collectWords(List<Pattern> words);
	}

	private final Node root;

	private StandInQuery(Node root) {
		this.root = root;
	}

	static StandInQuery parse(String text) {
		Parser p = new Parser(text);
		Node node = p.orExpr();
		if (p.pos < p.tokens.size()) {
			throw new IllegalArgumentException("Unexpected '" + p.tokens.get(p.pos) + "' in the query '" + text + "'.");
		}
		return new StandInQuery(node);
	}

	double score(Doc doc) {
		return root.score(doc, null);
	}

	/** The patterns of all words of the query, for highlighting. */
	List<Pattern> words() {
		List<Pattern> words = new ArrayList<>();
		root.collectWords(words);
		return words;
	}

	static List<String> tokenize(String text) {
		List<String> tokens = new ArrayList<>();
		for (String t : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
			if (!t.isEmpty()) {
				tokens.add(t);
			}
		}
		return tokens;
	}

	private static List<String> tokensOf(Doc doc, String field) {
		if (field != null) {
			String text = doc.texts().get(field);
			return text == null ? List.of() : tokenize(text);
		}
		return tokenize(String.join("\n", doc.texts().values()));
	}

	private static Pattern wordPattern(String word) {
		StringBuilder re = new StringBuilder();
		for (char c : word.toCharArray()) {
			re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(re.toString());
	}

	private static final class Phrase implements Node {
		final List<Pattern> words = new ArrayList<>();

		Phrase(List<String> words) {
			words.forEach(w -> this.words.add(wordPattern(w)));
		}

		@Override
		public double score(Doc doc, String field) {
			List<String> tokens = tokensOf(doc, field);
			int hits = 0;
			if (words.isEmpty()) {
				return 0;
			}
			for (int i = 0; i + words.size() <= tokens.size(); i++) {
				int k = 0;
				while (k < words.size() && words.get(k).matcher(tokens.get(i + k)).matches()) {
					k++;
				}
				if (k == words.size()) {
					hits++;
				}
			}
			return hits;
		}

		@Override
		public void collectWords(List<Pattern> out) {
			out.addAll(words);
		}
	}

	private static final class Field implements Node {
		final String name;
		final Node query;

		Field(String name, Node query) {
			this.name = name;
			this.query = query;
		}

		@Override
		public double score(Doc doc, String field) {
			return query.score(doc, name);
		}

		@Override
		public void collectWords(List<Pattern> out) {
			query.collectWords(out);
		}
	}

	private static final class Range implements Node {
		final String name;
		final String lower;
		final String upper;
		final boolean lowerInclusive;
		final boolean upperInclusive;

		Range(String name, String lower, String upper, boolean lowerInclusive, boolean upperInclusive) {
			this.name = name;
			this.lower = lower;
			this.upper = upper;
			this.lowerInclusive = lowerInclusive;
			this.upperInclusive = upperInclusive;
		}

		private static int compare(String a, String b) {
			try {
				return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
			} catch (NumberFormatException e) {
				return a.compareToIgnoreCase(b);
			}
		}

		@Override
		public double score(Doc doc, String field) {
			String value = doc.texts().get(name);
			if (value == null) {
				return 0;
			}
			int lo = compare(value, lower);
			int up = compare(value, upper);
			boolean in = (lowerInclusive ? lo >= 0 : lo > 0) && (upperInclusive ? up <= 0 : up < 0);
			return in ? 1 : 0;
		}

		@Override
		public void collectWords(List<Pattern> out) {
		}
	}

	private static final class Not implements Node {
		final Node query;

		Not(Node query) {
			this.query = query;
		}

		@Override
		public double score(Doc doc, String field) {
			return query.score(doc, field) > 0 ? 0 : 1;
		}

		@Override
		public void collectWords(List<Pattern> out) {
		}
	}

	private static final class Boost implements Node {
		final Node query;
		final double factor;

		Boost(Node query, double factor) {
			this.query = query;
			this.factor = factor;
		}

		@Override
		public double score(Doc doc, String field) {
			return query.score(doc, field) * factor;
		}

		@Override
		public void collectWords(List<Pattern> out) {
			query.collectWords(out);
		}
	}

	/** All operands must match (and) or any of them (or); the score is the sum. */
	private static final class Group implements Node {
		final List<Node> operands;
		final boolean all;

		Group(List<Node> operands, boolean all) {
			this.operands = operands;
			this.all = all;
		}

		@Override
		public double score(Doc doc, String field) {
			double sum = 0;
			for (Node n : operands) {
				double s = n.score(doc, field);
				if (s <= 0 && all) {
					return 0;
				}
				sum += n instanceof Not ? 0 : s;
			}
			if (sum == 0 && all && !operands.isEmpty()) {
				return 1;
			}
			return sum;
		}

		@Override
		public void collectWords(List<Pattern> out) {
			operands.forEach(n -> n.collectWords(out));
		}
	}

	private static final class Parser {
		final List<String> tokens = new ArrayList<>();
		int pos = 0;

		Parser(String text) {
			StringBuilder word = new StringBuilder();
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '\\' && i + 1 < text.length()) {
					word.append('\\').append(text.charAt(++i));
				} else if (Character.isWhitespace(c) || "()\":[]{}^'".indexOf(c) >= 0
						|| ((c == '+' || c == '-') && word.length() == 0)) {
					flush(word);
					if (!Character.isWhitespace(c)) {
						tokens.add(String.valueOf(c));
					}
				} else {
					word.append(c);
				}
			}
			flush(word);
		}

		private void flush(StringBuilder word) {
			if (word.length() > 0) {
				tokens.add(word.toString());
				word.setLength(0);
			}
		}

		private String peek() {
			return pos < tokens.size() ? tokens.get(pos) : null;
		}

		private String next() {
			String t = peek();
			if (t == null) {
				throw new IllegalArgumentException("The query ends too early.");
			}
			pos++;
			return t;
		}

		private static String unescape(String word) {
			return word.replaceAll("\\\\(.)", "$1");
		}

		Node orExpr() {
			List<Node> operands = new ArrayList<>();
			operands.add(andExpr());
			while ("OR".equals(peek())) {
				pos++;
				operands.add(andExpr());
			}
			return operands.size() == 1 ? operands.get(0) : new Group(operands, false);
		}

		Node andExpr() {
			List<Node> operands = new ArrayList<>();
			while (peek() != null && !")".equals(peek()) && !"OR".equals(peek())) {
				if ("AND".equals(peek())) {
					pos++;
					continue;
				}
				operands.add(unary());
			}
			return operands.size() == 1 ? operands.get(0) : new Group(operands, true);
		}

		Node unary() {
			String t = peek();
			if ("-".equals(t) || "NOT".equals(t)) {
				pos++;
				return new Not(unary());
			}
			if ("+".equals(t)) {
				pos++;
				return unary();
			}
			Node node = primary();
			if ("^".equals(peek())) {
				pos++;
				node = new Boost(node, Double.parseDouble(next()));
			}
			return node;
		}

		Node primary() {
			String t = next();
			if ("(".equals(t)) {
				Node node = orExpr();
				expect(")");
				return node;
			}
			if ("\"".equals(t) || "'".equals(t)) {
				StringBuilder text = new StringBuilder();
				while (!t.equals(peek())) {
					text.append(unescape(next())).append(' ');
				}
				pos++;
				return new Phrase(tokenize(text.toString()));
			}
			if (":".equals(peek())) {
				pos++;
				String name = unescape(t);
				if ("[".equals(peek()) || "{".equals(peek())) {
					boolean loInc = "[".equals(next());
					String lo = unescape(next());
					expect("TO");
					String up = unescape(next());
					boolean upInc = "]".equals(next());
					return new Range(name, lo, up, loInc, upInc);
				}
				return new Field(name, primary());
			}
			String word = unescape(t).toLowerCase(Locale.ROOT);
			if (word.contains("*") || word.contains("?")) {
				return new Phrase(List.of(word));
			}
			return new Phrase(tokenize(word));
		}

		private void expect(String token) {
			if (!token.equals(next())) {
				throw new IllegalArgumentException("'" + token + "' is expected in the query.");
			}
		}
	}
}
