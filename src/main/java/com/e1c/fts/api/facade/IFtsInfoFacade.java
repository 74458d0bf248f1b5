package com.e1c.fts.api.facade;

public interface IFtsInfoFacade {

	/**
	 * True when the server answers.
	 */
	boolean ping();
}
