/*
 * Builds full-text query strings with operators such as +, -, ^, AND/OR, "phrases" and name:[a TO
 * b] ranges. Factory methods create inner query objects. Most are non-static inner classes bound
 * to this builder, so their toString can use its escaping and value conversion, and their boost,
 * not and must calls come back to the builder. A query becomes text only through toString, which
 * recurses into operands. Values that are not Strings go through the objToText converter. The
 * shared Empty query renders as "" and ignores modifiers.
 */
package com.e1c.fts.client.query;

import com.e1c.base.RangeType;
import com.e1c.base.collection.IReadList;
import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.text.CharPredicate;
import com.e1c.core.collection.LineList;
import com.e1c.core.convert.ConvertObjectToText;
import com.e1c.core.text.Str;
import com.e1c.fts.api.query.IBaseTextQuery;
import com.e1c.fts.api.query.ITextQuery;
import com.e1c.fts.api.text.AdjustedTerm;
import com.e1c.meta.Fast;
import com.e1c.meta.Immutable;
import com.e1c.meta.IsFactory;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

/**
 * Класс позволяет формировать полнотекстовые запросы.
 */
@Immutable
public class TextQueryBuilder {

	/**
	 * This is returned when the input yields no usable term.
	 */
	public static final EmptyQuery Empty = new EmptyQuery();
	/**
	 * Used by valueToString for any value that is not already a String.
	 */
	protected final IDirectConvert<Object, String> objToText;

	@Fast
	public TextQueryBuilder() {
		this(ConvertObjectToText.Instance);
	}

	@Fast
	public TextQueryBuilder(IDirectConvert<Object, String> objToText) {
		this.objToText = Objects.requireNonNull(objToText);
	}

	/**
	 * Each element becomes text, empty ones are dropped, and the rest are split on spaces into
	 * separate terms. For ["big cat", "", "dog"] the result renders as "big cat dog" in double
	 * quotes. If no term is left, Empty is returned.
	 */
	public ITextQuery phrase(List<?> terms) {
		var strTerms = new LineList<String>(terms.size());
		for (int i = 0; i < terms.size(); i++) {
			final Object value = terms.get(i);
			final String strTerm = valueToString(value);
			if (Str.isEmpty(strTerm)) {
				continue;
			}
			final Enumeration<String> subTerms = Str.lazySplit(strTerm, ' ');
			while (subTerms.hasMoreElements()) {
				final var term = subTerms.nextElement();
				strTerms.add(term);
			}
		}
		if (strTerms.size() == 0)
			return Empty;
		return createPhraseQuery(strTerms, false);
	}

	/**
	 * The phrase is split on whitespace and on every query-syntax character. Unlike the list form,
	 * this never returns Empty.
	 */
	public ITextQuery phrase(String phrase) {
		var terms = splitToTerms(phrase);
		return createPhraseQuery(terms, false);
	}

	public ITextQuery phrase(Object... terms) {
		return phrase(Arrays.asList(terms));
	}

	/**
	 * Operands are kept in the order given. With none, the query renders "", and with one it
	 * renders that operand alone.
	 */
	public ITextQuery and(IBaseTextQuery... items) {
		AndQuery q = createAndQuery();
		q.operands.addAll(items);
		return q;
	}

	public ITextQuery and(List<IBaseTextQuery> items) {
		AndQuery q = createAndQuery();
		q.operands.addAll(items);
		return q;
	}

	public ITextQuery or(IBaseTextQuery... items) {
		BinaryQuery q = createOrQuery();
		q.operands.addAll(items);
		return q;
	}

	/**
	 * By default both bounds are inclusive, as in name:[lo TO up].
	 */
	public IBaseTextQuery range(String attr, Object lower, Object upper) {
		return range(attr, lower, upper, RangeType.InclusiveInclusive);
	}

	/**
	 * Bounds are turned into text here and escaped only when rendered. A converter result of null
	 * becomes "", and a null attr fails in the RangeQuery constructor.
	 */
	public ITextQuery range(String attr, Object lower, Object upper, RangeType type) {
		String sLo = valueToString(lower);
		String sUp = valueToString(upper);
		return new RangeQuery(attr, sLo, sUp, type);
	}

	/**
	 * Empty text gives Empty. Text with a space is rejected because it would read as several
	 * terms; phrase handles that case. The raw text is stored, and escaping is applied when it is
	 * rendered.
	 */
	public ITextQuery term(Object term) {
		String str = valueToString(term);
		if (Str.isEmpty(str)) {
			return Empty;
		}
		if (Str.hasSpaces(str)) {
			throw new IllegalArgumentException("The argument 'term' can not contains whitespaces.");
		}
		return new TermQuery(str);
	}

	/**
	 * The operand is wrapped as given, even if it is Empty.
	 */
	public ITextQuery must(IBaseTextQuery query) {
		return new MustQuery(query);
	}

	public ITextQuery not(IBaseTextQuery query) {
		return new NotQuery(query);
	}

	public ITextQuery boost(IBaseTextQuery query, float boost) {
		return new BoostQuery(query, boost);
	}

	public String escapeChars(String text) {
		return escapeChars(new StringBuilder(), text).toString();
	}

	public String unescapeChars(String text) {
		return unescapeChars(new StringBuilder(), text).toString();
	}

	/**
	 * Each backslash is dropped and the character after it is copied as is, so a\+b becomes a+b
	 * and \\ becomes \. A lone backslash at the end is dropped. An IOException from the Appendable
	 * is rethrown unchecked.
	 */
	public Appendable unescapeChars(Appendable builder, String text) {
		if (text == null) {
			return builder;
		}
		int len = text.length();
		for (int i = 0; i < len; ) {
			char ch = text.charAt(i);
			try {
				if (ch == '\\')
					if (++i >= len)
						return builder;
					else
						ch = text.charAt(i);
				builder.append(ch);
				++i;
			} catch (IOException e) {
				throw UncheckedError.wrapError(e);
			}
		}
		return builder;
	}

	public Appendable escapeChars(Appendable builder, String text) {
		return escapeChars(builder, text, 0, this::isEscapeChar);
	}

	/**
	 * A backslash is written before each character the predicate accepts, so a+b becomes a\+b.
	 * Characters before start are not written at all.
	 */
	public Appendable escapeChars(Appendable builder, String text, int start, CharPredicate escape) {
		if (text == null) {
			return builder;
		}
		int len = text.length();
		for (int i = start; i < len; ) {
			char ch = text.charAt(i);
			try {
				if (escape.test(ch))
					builder.append('\\');
				builder.append(ch);
				++i;
			} catch (IOException e) {
				throw UncheckedError.wrapError(e);
			}
		}
		return builder;
	}

	/**
	 * Every escape character, as well as whitespace, acts as a separator, so '-' splits "foo-bar"
	 * just as a space does.
	 */
	public LineList<String> splitToTerms(String text) {
		return Str.split(text, this::isTermSeparator);
	}

	public boolean isTermSeparator(char ch) {
		return isEscapeChar(ch) || Character.isWhitespace(ch);
	}

	/**
	 * These are the characters with a meaning in the query syntax; a backslash escapes each of
	 * them, including the backslash itself.
	 */
	public boolean isEscapeChar(char ch) {
		switch (ch) {
			case '+':
			case '-':
			case '&':
			case '|':
			case '!':
			case '(':
			case ')':
			case '{':
			case '}':
			case '[':
			case ']':
			case '^':
			case '"':
			case '~':
			case '*':
			case '?':
			case ':':
			case '\\':
				return true;
			default:
				return false;
		}
	}

	/**
	 * Strings are returned unchanged. Other values go through the converter, and a null result
	 * becomes "".
	 */
	public String valueToString(Object value) {
		if (value instanceof String)
			return (String) value;
		String str = this.objToText.convert(value);
		return str != null ? str : "";
	}

	/**
	 * Adjusted terms, escaped text and term queries are taken as already formatted and returned as
	 * they are. Anything else is escaped, and null gives "".
	 */
	public String termToString(Object term) {
		if (term == null) return "";
		if (term instanceof AdjustedTerm) return term.toString();
		if (term instanceof EscapedText) return term.toString();
		if (term instanceof TermQuery) return term.toString();
		return escapeChars(term.toString());
	}

	/**
	 * These are protected, so a subclass can override them to supply its own query types to and,
	 * or and phrase.
	 */
	@IsFactory
	protected OrQuery createOrQuery() {
		return new OrQuery();
	}

	@IsFactory
	protected AndQuery createAndQuery() {
		return new AndQuery();
	}

	@IsFactory
	protected PhraseQuery createPhraseQuery(IReadList<?> terms, boolean strict) {
		return new PhraseQuery(terms, strict);
	}

	/**
	 * Plain text is escaped, while EscapedText is used as given. Text with whitespace is wrapped
	 * in parentheses, so "a b" renders as "(a b)".
	 */
	public class TextQuery extends TextQueryAbstract {

		public final Object text;

		public TextQuery(Object text) {
			super();
			this.text = Objects.requireNonNull(text);
		}

		@Override
		public String toString() {
			var sb = new StringBuilder();
			String str = "";
			if (text instanceof EscapedText) {
				str = text.toString();
			} else {
				str = escapeChars(text.toString());
			}
			if (Str.hasSpaces(str)) {
				sb.append('(');
				sb.append(str);
				sb.append(')');
			} else {
				sb.append(str);
			}
			return sb.toString();
		}

	}

	/**
	 * Rendered verbatim with no escaping, so * and ? keep their wildcard meaning.
	 */
	public class WildcardQuery extends TextQueryAbstract {

		public final String wildcard;

		public WildcardQuery(String wildcard) {
			super();
			this.wildcard = Objects.requireNonNull(wildcard);
		}

		@Override
		public String toString() {
			return wildcard;
		}

	}

	protected class TermQuery extends TextQueryAbstract {

		public final Object term;

		public TermQuery(Object term) {
			super();
			this.term = Objects.requireNonNull(term);
		}

		@Override
		public String toString() {
			return termToString(term);
		}

	}

	/**
	 * Marks text as already escaped, so TextQuery and termToString output it unchanged.
	 */
	public class EscapedText {

		public final CharSequence text;

		public EscapedText(CharSequence text) {
			this.text = Objects.requireNonNull(text);
		}

		@Override
		public String toString() {
			return text.toString();
		}

	}

	/**
	 * Static, because it needs no builder. boost, not and must return the same instance, so
	 * Empty.boost(2) still renders "".
	 */
	protected static final class EmptyQuery implements ITextQuery {

		@Override
		public String toString() {
			return "";
		}

		public ITextQuery boost(float boost) {
			return this;
		}

		public ITextQuery not() {
			return this;
		}

		public ITextQuery must() {
			return this;
		}

	}

	/**
	 * An inner class, so each modifier goes through the owning builder's factory methods.
	 */
	protected abstract class TextQueryAbstract implements ITextQuery {

		public ITextQuery boost(float boost) {
			return TextQueryBuilder.this.boost(this, boost);
		}

		public ITextQuery not() {
			return TextQueryBuilder.this.not(this);
		}

		public ITextQuery must() {
			return TextQueryBuilder.this.must(this);
		}

	}

	public class UnaryQuery extends TextQueryAbstract {

		public final IBaseTextQuery operand;
		public final String operator;
		public final boolean prefix;

		public UnaryQuery(String operator, boolean prefix, IBaseTextQuery operand) {
			super();
			this.operator = Objects.requireNonNull(operator);
			this.prefix = prefix;
			this.operand = Objects.requireNonNull(operand);
		}

		/**
		 * A space goes between the operator and the operand only when the operator is a word.
		 * Prefix "+" gives +x, while a prefix word ending in a letter, such as NOT, gives NOT x.
		 */
		@Override
		public String toString() {
			var sb = new StringBuilder();
			if (prefix) {
				sb.append(this.operator);
				if (Character.isLetter(Str.lastChar(this.operator))) {
					sb.append(' ');
				}
			}
			sb.append(operand.toString());
			if (!prefix) {
				if (Character.isLetter(Str.firstChar(this.operator))) {
					sb.append(' ');
				}
				sb.append(this.operator);
			}
			return sb.toString();
		}

	}

	protected class MustQuery extends UnaryQuery {

		public MustQuery(IBaseTextQuery operand) {
			super("+", true, operand);
		}

	}

	protected class NotQuery extends UnaryQuery {

		public NotQuery(IBaseTextQuery operand) {
			super("-", true, operand);
		}

	}

	protected class BoostQuery extends TextQueryAbstract {

		public final IBaseTextQuery operand;
		public final float factor;

		public BoostQuery(IBaseTextQuery operand, float factor) {
			super();
			this.operand = Objects.requireNonNull(operand);
			this.factor = factor;
		}

		@Override
		public String toString() {
			var sb = new StringBuilder();
			// The factor always has two decimals. The default-locale format can give a comma
			// separator, which is swapped for a dot, so 1.5 renders as x^1.50.
			String factorText = String.format("%.2f", factor);
			factorText = factorText.replace(',', '.');
			sb.append(operand.toString());
			sb.append('^');
			sb.append(factorText);
			return sb.toString();
		}

	}

	protected abstract class BinaryQuery extends TextQueryAbstract {

		public final LineList<IBaseTextQuery> operands;
		public final String operator;

		public BinaryQuery(String operator) {
			super();
			this.operands = new LineList<>();
			this.operator = Objects.requireNonNull(operator);
		}

		/**
		 * No operands render "", and one renders that operand without parentheses. Two or more are
		 * joined with the operator, as in (a AND b).
		 */
		@Override
		public String toString() {
			if (operands.isEmpty()) {
				return "";
			} else if (operands.size() == 1) {
				return operands.first().toString();
			}
			var sb = new StringBuilder();
			sb.append('(');
			String delimiter = Str.concat(" ", operator, " ");
			Str.join(sb, delimiter, operands.iterator());
			sb.append(')');
			return sb.toString();
		}

	}

	protected class OrQuery extends BinaryQuery {

		public OrQuery() {
			super("OR");
		}

	}

	protected class AndQuery extends BinaryQuery {

		public AndQuery() {
			super("AND");
		}

	}

	protected class PhraseQuery extends TextQueryAbstract {

		public final IReadList<?> terms;
		public final boolean strict;

		public PhraseQuery(IReadList<?> terms, boolean strict) {
			super();
			this.terms = Objects.requireNonNull(terms);
			this.strict = strict;
		}

		/**
		 * Strict phrases use single quotes and the others double quotes. Backslashes and the
		 * matching quote character inside terms are backslash-escaped; other syntax characters are
		 * left alone.
		 */
		@Override
		public String toString() {
			var sb = new StringBuilder();
			if (strict) {
				sb.append('\'');
				Str.join(sb, " ", terms.getEnumeration(), s -> s.toString().replace("\\", "\\\\").replace("'", "\\'"));
				sb.append('\'');
			} else {
				sb.append('"');
				Str.join(sb, " ", terms.getEnumeration(), s -> s.toString().replace("\\", "\\\\").replace("\"", "\\\""));
				sb.append('"');
			}
			return sb.toString();
		}

	}

	protected class AttrQuery extends TextQueryAbstract {

		public final String name;
		public final IBaseTextQuery value;

		public AttrQuery(String name, IBaseTextQuery value) {
			super();
			this.name = Objects.requireNonNull(name);
			this.value = Objects.requireNonNull(value);
		}

		/**
		 * The name is written as given without escaping, followed by the value's own rendering, as
		 * in title:x.
		 */
		@Override
		public String toString() {
			var sb = new StringBuilder();
			sb.append(name);
			sb.append(':');
			sb.append(value.toString());
			return sb.toString();
		}

	}

	protected class RangeQuery extends TextQueryAbstract {

		public final String name;
		public final String lower;
		public final String upper;
		public final RangeType type;

		public RangeQuery(String name, String lower, String upper, RangeType rangeType) {
			super();
			this.name = Objects.requireNonNull(name);
			this.lower = Objects.requireNonNull(lower);
			this.upper = Objects.requireNonNull(upper);
			this.type = rangeType;
		}

		/**
		 * A square bracket marks an inclusive bound and a curly brace an exclusive one. For
		 * ExclusiveInclusive with bounds "1" and "9" on price, this gives price:{1 TO 9]. The
		 * bounds are escaped but the name is not.
		 */
		@Override
		public String toString() {
			var sb = new StringBuilder();
			boolean loInc = this.type == RangeType.InclusiveExclusive ||
				this.type == RangeType.InclusiveInclusive;
			boolean upInc = this.type == RangeType.ExclusiveInclusive ||
				this.type == RangeType.InclusiveInclusive;
			sb.append(name);
			sb.append(':');
			sb.append(loInc ? '[' : '{');
			sb.append(escapeChars(lower));
			sb.append(" TO ");
			sb.append(escapeChars(upper));
			sb.append(upInc ? ']' : '}');
			return sb.toString();
		}

	}

}
