/*
 * A fragment of a found document: its text, the found tokens, and where it comes from: the
 * referenced attribute, whether it lies inside that reference, its position, and whether it may
 * be shown. A fragment with none of these extras is simple: just text.
 */
package com.e1c.fts.api.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FtsFoundFragment {
	public final String refName;
	public final boolean refInside;
	public final int absPosition;
	public final boolean isPresentable;
	public final List<String> tokens;
	private final String fragment;

	private FtsFoundFragment(Builder b) {
		this.fragment = b.fragment;
		this.refName = b.refName;
		this.refInside = b.refInside;
		this.absPosition = b.absPosition;
		this.isPresentable = b.isPresentable;
		this.tokens = b.tokens;
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * True only when every extra keeps its builder default: empty refName, refInside false, a
	 * negative absPosition, presentable, and no tokens. For example, a builder given only
	 * setFragment("abc") yields a simple fragment, while adding setAbsPosition(0) makes it not
	 * simple.
	 */
	public boolean isSimple() {
		return refName.isEmpty() && !refInside && absPosition < 0 && isPresentable && tokens.isEmpty();
	}

	/**
	 * The text is private, so length and toString are the only ways to read it.
	 */
	public int length() {
		return fragment.length();
	}

	@Override
	public String toString() {
		return fragment;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FtsFoundFragment)) return false;
		FtsFoundFragment other = (FtsFoundFragment) o;
		// fragment and refName are never null here, because the builder starts both empty and
		// turns a null argument into an empty string.
		return fragment.equals(other.fragment) && refName.equals(other.refName) && refInside == other.refInside
				&& absPosition == other.absPosition && isPresentable == other.isPresentable
				&& tokens.equals(other.tokens);
	}

	@Override
	public int hashCode() {
		return Objects.hash(fragment, refName);
	}

	public static class Builder {
		/**
		 * The defaults describe a simple fragment. absPosition -1 stands for no position, since
		 * isSimple tests only for a negative value.
		 */
		private String fragment = "";
		private String refName = "";
		private boolean refInside;
		private int absPosition = -1;
		private boolean isPresentable = true;
		private final List<String> tokens = new ArrayList<>();

		public Builder setFragment(String fragment) {
			this.fragment = fragment == null ? "" : fragment;
			return this;
		}

		public Builder setRefName(String refName) {
			this.refName = refName == null ? "" : refName;
			return this;
		}

		public Builder setRefInside(boolean refInside) {
			this.refInside = refInside;
			return this;
		}

		public Builder setAbsPosition(int absPosition) {
			this.absPosition = absPosition;
			return this;
		}

		public Builder setIsPresentable(boolean isPresentable) {
			this.isPresentable = isPresentable;
			return this;
		}

		/**
		 * Tokens are appended in call order, and duplicates are kept.
		 */
		public Builder addToken(String token) {
			tokens.add(token);
			return this;
		}

		/**
		 * Tells whether any text was set; calling setFragment with null or "" leaves it empty.
		 */
		public boolean isEmpty() {
			return fragment.isEmpty();
		}

		public FtsFoundFragment build() {
			return new FtsFoundFragment(this);
		}
	}
}
