/*
 * The fragments of a found document.
 */
package com.e1c.fts.api.model;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class FtsFoundFragments {
	private final List<FtsFoundFragment> fragments;

	/**
	 * Keeps the given list without checking it, so it must not be null: equals, hashCode and
	 * getEnumeration all dereference it.
	 */
	public FtsFoundFragments(List<FtsFoundFragment> fragments) {
		this.fragments = fragments;
	}

	/**
	 * Each call returns a fresh enumeration starting at the first fragment, in list order.
	 */
	public Enumeration<FtsFoundFragment> getEnumeration() {
		return Collections.enumeration(fragments);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FtsFoundFragments && fragments.equals(((FtsFoundFragments) o).fragments);
	}

	@Override
	public int hashCode() {
		return fragments.hashCode();
	}
}
