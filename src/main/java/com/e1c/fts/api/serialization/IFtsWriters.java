/*
 * Groups the writers a client uses for the messages it sends, one getter per message kind. A
 * caller takes the matching writer and gives it the output stream and the value to write.
 */
package com.e1c.fts.api.serialization;

/**
 * Gives the writers of the messages a client sends.
 */
public interface IFtsWriters {

	IFtsDocsetWriter getDocsetWriter();

	IFtsFragmentsQueryWriter getFragmentsQueryWriter();

	IFtsSearchQueryWriter getSearchQueryWriter();

	IFtsChangeLogWriter getChangeLogWriter();

	IFtsSynonymsWriter getSynonymsWriter();

	IFtsDictionariesWriter getDictionariesWriter();

	IFtsRemoteCacheWriter getRemoteCacheWriter();

	IFtsShortLongNamesDictWriter getShortLongNamesDictWriter();

	IFtsTextHighlightWriter getTextHighlightWriter();
}
