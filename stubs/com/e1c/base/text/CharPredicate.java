// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.text;

@FunctionalInterface
public interface CharPredicate {
	boolean test(char ch);
}
