package com.e1c.fts.api.facade;

/**
 * Creates facades to a full-text search service.
 */
public interface IFtsFacadeFactory {
	IFtsFacade createFacade();
}
