/*
 * All dictionaries of a database, one after the other.
 */
package com.e1c.fts.api.dictionaries;

import com.e1c.base.collection.CloseableEnumeration;

public interface IFtsAllDictionaries extends CloseableEnumeration<IFtsDictionaryEnumeration<?>> {
}
