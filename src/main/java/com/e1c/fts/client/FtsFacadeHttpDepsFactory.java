/*
 * Assembles the dependencies of the HTTP facade. One XML serializer instance serves as both reader
 * and writer, and error responses are mapped by ConvertResponseToFtsException. Requests go through
 * a single HttpRequestSender with a fixed chunk length.
 */
package com.e1c.fts.client;

import com.e1c.base.net.IHttpRequestSender;
import com.e1c.core.net.HttpRequestSender;
import com.e1c.fts.client.exception.ConvertResponseToFtsException;
import com.e1c.fts.client.serialization.xml.FtsXmlSerializer;
import com.e1c.meta.IsFactory;

/**
 * /!\ Загрузочный код для фабрики ФтсФасадаHttp.
 * 
 */
public class FtsFacadeHttpDepsFactory {

	public FtsFacadeHttpDepsFactory()
	{
		
	}
	
	@IsFactory 
	public FtsFacadeHttp.Deps createFacadeHttpDeps ()
	{
		FtsFacadeHttp.Deps deps = new FtsFacadeHttp.Deps();
		var ser = new FtsXmlSerializer();
		// Each supplier set below returns the same captured instance, so every call made with
		// these deps shares one serializer and one sender.
		var sender = createHttpRequestSender();
		
		/* занесение сериализатора */
		deps.ftsReaders = () -> ser;
		deps.ftsWriters = () -> ser;
		
		/* занесение работы/ошибки */
		deps.responseToFtsException = new ConvertResponseToFtsException();
		
		/* связка с создателем сендера */
		deps.requestSender = () -> sender;
	
		return deps;
	}
	
	@IsFactory
	public IHttpRequestSender createHttpRequestSender()
	{
		HttpRequestSender s = new HttpRequestSender();
		// 1048576 is 1024*1024.
		s.setChunkLength(1048576);
		
		return s;
	}

}
