// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core.collection;

import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.collection.IFlow;
import com.e1c.base.funcs.Func1;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * A lazy flow: nothing is read until the enumeration from reduce is pulled, and closing that
 * enumeration closes the source.
 */
public final class Flow<T> implements IFlow<T> {

	private final Supplier<? extends CloseableEnumeration<T>> source;

	private Flow(Supplier<? extends CloseableEnumeration<T>> source) {
		this.source = source;
	}

	public static <T> IFlow<T> of(Supplier<? extends CloseableEnumeration<T>> source) {
		return new Flow<>(source);
	}

	@Override
	public <R> IFlow<R> map(Func1<? super T, ? extends R> mapper) {
		return new Flow<R>(() -> {
			CloseableEnumeration<T> en = source.get();
			return new CloseableEnumeration<R>() {
				@Override
				public boolean hasMoreElements() {
					return en.hasMoreElements();
				}

				@Override
				public R nextElement() {
					return mapper.apply(en.nextElement());
				}

				@Override
				public void close() {
					en.close();
				}
			};
		});
	}

	@Override
	public IFlow<T> filter(Predicate<? super T> predicate) {
		return new Flow<T>(() -> {
			CloseableEnumeration<T> en = source.get();
			return new CloseableEnumeration<T>() {
				private boolean ready;
				private T next;

				@Override
				public boolean hasMoreElements() {
					while (!ready && en.hasMoreElements()) {
						T item = en.nextElement();
						if (predicate.test(item)) {
							next = item;
							ready = true;
						}
					}
					return ready;
				}

				@Override
				public T nextElement() {
					if (!hasMoreElements()) {
						throw new NoSuchElementException();
					}
					ready = false;
					return next;
				}

				@Override
				public void close() {
					en.close();
				}
			};
		});
	}

	@Override
	public Enumeration<T> reduce() {
		return source.get();
	}
}
