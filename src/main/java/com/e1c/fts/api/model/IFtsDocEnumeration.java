/*
 * The documents of a docset, read one by one; closing it releases the source.
 */
package com.e1c.fts.api.model;

import com.e1c.base.collection.CloseableEnumeration;

public interface IFtsDocEnumeration extends CloseableEnumeration<FtsDocument> {
}
