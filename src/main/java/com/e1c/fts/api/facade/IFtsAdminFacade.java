/*
 * Server administration: registering, clearing, closing and removing databases, and stopping the
 * server.
 */
package com.e1c.fts.api.facade;

import com.e1c.base.MustClose;
import com.e1c.fts.api.core.FtsDbInitParams;
import com.e1c.fts.api.dictionaries.IFtsAllDictionaries;

public interface IFtsAdminFacade extends IFtsInfoFacade {

	/**
	 * True when the database was created.
	 */
	boolean registerDb(FtsDbInitParams dbParams);

	boolean registerDb(FtsDbInitParams dbParams, MustClose<IFtsAllDictionaries> dictionaries);

	boolean registerDb(String customDbPath, FtsDbInitParams dbParams);

	boolean registerDb(String customDbPath, FtsDbInitParams dbParams, MustClose<IFtsAllDictionaries> dictionaries);

	/**
	 * False when there is no such database.
	 */
	boolean clearDb(String dbName);

	boolean closeDb(String dbName);

	void removeDb(String dbName);

	void stop();

	boolean stopped();

	/**
	 * Takes the server back into use after a stop when it answers again.
	 */
	boolean acquire();
}
