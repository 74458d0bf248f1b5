// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.collection;

import com.e1c.base.funcs.Func1;

import java.util.Enumeration;
import java.util.function.Predicate;

/**
 * A lazy chain of steps over an enumeration; reduce gives the resulting enumeration.
 */
public interface IFlow<T> {

	<R> IFlow<R> map(Func1<? super T, ? extends R> mapper);

	IFlow<T> filter(Predicate<? super T> predicate);

	Enumeration<T> reduce();
}
