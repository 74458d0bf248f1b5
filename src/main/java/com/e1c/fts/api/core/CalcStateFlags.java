/*
 * Options for computing a database state, combined as bits.
 */
package com.e1c.fts.api.core;

public final class CalcStateFlags {
	public static final CalcStateFlags None = new CalcStateFlags(0);
	/** Flush the indices to disk before the state is computed. */
	public static final CalcStateFlags FSync = new CalcStateFlags(1);

	private final int bits;

	private CalcStateFlags(int bits) {
		this.bits = bits;
	}

	/**
	 * True when every bit of the given flags is set here.
	 */
	public boolean hasExact(CalcStateFlags flags) {
		return (bits & flags.bits) == flags.bits;
	}
}
