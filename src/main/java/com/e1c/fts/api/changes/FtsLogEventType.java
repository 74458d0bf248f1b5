/*
 * The kinds of change-log events.
 */
package com.e1c.fts.api.changes;

public enum FtsLogEventType {
	Added,
	Changed,
	Removed
}
