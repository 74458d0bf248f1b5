/*
 * Groups the readers a client uses for the messages it receives, one getter per message kind. A
 * caller picks the getter that matches the reply it is decoding and passes that reader the input
 * stream.
 */
package com.e1c.fts.api.serialization;

/**
 * Gives the readers of the messages a client receives.
 */
public interface IFtsReaders {

	IFtsResultReader getResultReader();

	IFtsChangeLogReader getChangeLogReader();

	IFtsIndexingStateReader getIndexingStateReader();

	IFtsHighFreqTermsReader getHighFreqTermsReader();

	IFtsDbStateReader getDbStateReader();

	IFtsDbParamsReader getDbParamsReader();

	IFtsSynonymsReader getSynonymsReader();

	IFtsRemoteCacheReader getRemoteCacheReader();

	IFtsShortLongNamesDictReader getShortLongNamesDictReader();

	IFtsTextHighlightReader getTextHighlightReader();
}
