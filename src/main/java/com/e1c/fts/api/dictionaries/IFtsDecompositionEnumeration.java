/*
 * A decomposition dictionary: each element is the list of words one compound word splits into.
 */
package com.e1c.fts.api.dictionaries;

import java.util.List;

public interface IFtsDecompositionEnumeration extends IFtsDictionaryEnumeration<List<String>> {
}
