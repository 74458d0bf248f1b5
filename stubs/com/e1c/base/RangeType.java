// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base;

/**
 * Which bounds of a range belong to it: lower bound first, upper bound second.
 */
public enum RangeType {
	InclusiveInclusive,
	InclusiveExclusive,
	ExclusiveInclusive,
	ExclusiveExclusive
}
