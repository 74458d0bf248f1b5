package com.e1c.fts.api.facade;

/**
 * A facade that reaches the service over HTTP.
 */
public interface IFtsFacadeHttp extends IFtsFacade {
}
