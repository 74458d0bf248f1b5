/*
 * The parts shared by search and fragments queries: the user query with its format and options,
 * extra search fields, fragment and title options, the scope query, an index filter, the stored
 * attributes to load, and session, language and locale.
 */
package com.e1c.fts.api.model;

import com.e1c.base.collection.Enumerable;
import com.e1c.base.locale.LangCode;
import com.e1c.core.text.Str;

import java.util.Arrays;
import java.util.Objects;

public class FtsBaseSearchQuery {
	public String userQuery;
	public String userQueryFormat;
	public boolean needTerms;
	public boolean syntaxErrorAutoRepair;
	public SearchField[] additionSearchFields;
	public boolean needFragments;
	public FtsFragmentsOptions fragmentsOpt;
	/** Null means not specified. */
	public Boolean needTitles;
	public String scopeQuery;
	public FtsIndexFilter indices;
	public Enumerable<String> attrs;
	public String session;
	public LangCode language;
	public String locale;

	/**
	 * The fragment options, created with their defaults when there are none yet.
	 */
	public FtsFragmentsOptions initFragmentOpt() {
		if (fragmentsOpt == null) {
			fragmentsOpt = new FtsFragmentsOptions();
		}
		return fragmentsOpt;
	}

	public boolean hasUserQuery() {
		return Str.isNotEmpty(userQuery);
	}

	public boolean hasLocale() {
		return Str.isNotEmpty(locale);
	}

	public boolean hasLanguage() {
		return language != null && Str.isNotEmpty(language.code);
	}

	public boolean hasAttrs() {
		return attrs != null && attrs.getEnumeration().hasMoreElements();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass()) return false;
		FtsBaseSearchQuery other = (FtsBaseSearchQuery) o;
		return Objects.equals(userQuery, other.userQuery) && Objects.equals(userQueryFormat, other.userQueryFormat)
				&& needTerms == other.needTerms && syntaxErrorAutoRepair == other.syntaxErrorAutoRepair
				&& Arrays.equals(additionSearchFields, other.additionSearchFields)
				&& needFragments == other.needFragments && Objects.equals(fragmentsOpt, other.fragmentsOpt)
				&& Objects.equals(needTitles, other.needTitles) && Objects.equals(scopeQuery, other.scopeQuery)
				&& Objects.equals(indices, other.indices) && Objects.equals(attrs, other.attrs)
				&& Objects.equals(session, other.session) && Objects.equals(language, other.language)
				&& Objects.equals(locale, other.locale);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(userQuery);
	}
}
