/*
 * Creates HTTP facades for the full-text search service. The base URI supplier given at
 * construction is passed to every facade. Each createFacade call builds a fresh dependency set, so
 * two facades never share a serializer or a sender.
 */
package com.e1c.fts.client;

import com.e1c.fts.api.facade.IFtsFacade;
import com.e1c.fts.api.facade.IFtsFacadeFactory;

import java.net.URI;
import java.util.function.Supplier;

/**
 * /!\ Загрузочный код для создания фасадов ФтсФасадаHttp.
 * <p>
 * Create client to connect to http service.
 * <p>
 * 1. Build the baseUri, next create the factory with this uri.
 * <p>
 * 2. createFacade <p>
 */
public class FtsFacadeHttpFactory implements IFtsFacadeFactory {
	
	protected Supplier<URI> baseUri;

	public FtsFacadeHttpFactory(Supplier<URI> baseUri){
		this.baseUri = baseUri;
	}
	
	@Override
	public IFtsFacade createFacade() {

		FtsFacadeHttpDepsFactory depsFactory = new FtsFacadeHttpDepsFactory();
		return new FtsFacadeHttp(this.baseUri, depsFactory.createFacadeHttpDeps());
	}

}
