package com.e1c.fts.api.serialization;

/**
 * How byte counts are written: plain digits (Strict) or with digit groups (Grouped).
 */
public enum NumBytesFormat {
	Strict,
	Grouped
}
