// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.funcs;

@FunctionalInterface
public interface Consumer<T> {
	void accept(T arg);
}
