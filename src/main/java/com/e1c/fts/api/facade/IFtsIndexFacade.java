/*
 * Indexing in one database: putting documents, reindexing, removing and freezing indices.
 */
package com.e1c.fts.api.facade;

import com.e1c.fts.api.model.FtsDocset;

public interface IFtsIndexFacade {

	void index(FtsDocset docset);

	void startReindex(String indexName);

	void finishReindex(String indexName);

	/**
	 * Removes the documents of the index that match the query, or the whole index for a null query.
	 */
	void remove(String indexName, String searchQuery);

	void removeIndex(String indexName);

	void freezeIndex(String indexName);

	void freezeDb();

	void unfreezeIndex(String indexName);

	void unfreezeIndex(String indexName, String recipient);

	void unfreezeDb();

	void unfreezeDb(String recipient);

	String getDbName();
}
