/*
 * The entries of one dictionary, read one by one; closing it releases the source.
 */
package com.e1c.fts.api.dictionaries;

import com.e1c.base.collection.CloseableEnumeration;

public interface IFtsDictionaryEnumeration<T> extends CloseableEnumeration<T> {
}
