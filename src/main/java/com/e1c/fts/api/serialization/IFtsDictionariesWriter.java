/*
 * Writes the full set of dictionaries to a stream; they arrive wrapped in a MustClose.
 */
package com.e1c.fts.api.serialization;

import com.e1c.base.MustClose;
import com.e1c.fts.api.dictionaries.IFtsAllDictionaries;

import java.io.OutputStream;

public interface IFtsDictionariesWriter {
	void writeDictionaries(OutputStream stream, MustClose<IFtsAllDictionaries> dictionaries);
}
