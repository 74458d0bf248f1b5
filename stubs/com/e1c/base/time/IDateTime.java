// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.time;

/**
 * A point in time.
 */
public interface IDateTime {
	long toEpochMilli();
}
