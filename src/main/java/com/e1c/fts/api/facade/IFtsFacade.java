/*
 * The entry to a full-text search service: one facade per area, most of them for one database.
 */
package com.e1c.fts.api.facade;

public interface IFtsFacade extends AutoCloseable {

	IFtsIndexFacade index(String dbName);

	IFtsSearchFacade search(String dbName);

	IFtsDbInfoFacade info(String dbName);

	IFtsDbRemoteCacheFacade cache(String dbName);

	IFtsAdminFacade admin();

	IFtsInfoFacade info();

	IFtsDictionariesFacade dictionaries(String dbName);

	IFtsChangeLogFacade changeLog(String dbName);

	IFtsIndexingStateFacade indexingState(String dbName);

	IFtsShortLongNamesFacade shortLongNames(String dbName);

	@Override
	void close();
}
