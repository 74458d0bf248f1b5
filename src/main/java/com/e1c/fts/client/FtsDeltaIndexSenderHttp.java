/*
 * Uploads a delta package for one index of one database to the full-text search HTTP service. The
 * constructor fixes the base URL, the database and index names, and builds the error converter
 * once. Each sendPackage call then streams the writer's data as a binary POST to index/put/delta()
 * with db and idx arguments. A 404 response becomes an index-not-found error naming this database
 * and index. Every other unsatisfied response goes through the converter, which by default may
 * hand back the original exception.
 */
package com.e1c.fts.client;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.UnsatisfiedResponseException;
import com.e1c.base.io.IDataPackageSender;
import com.e1c.base.io.IDataWriter;
import com.e1c.base.net.MimeType;
import com.e1c.core.net.HttpClientRequest;
import com.e1c.core.net.HttpRequestSender;
import com.e1c.core.net.UriBuilder;
import com.e1c.fts.api.exception.FtsIndexNotFoundException;
import com.e1c.fts.client.exception.ConvertResponseToFtsException;
import com.e1c.meta.CalledByCtor;
import com.e1c.meta.IsFactory;

import java.util.Objects;

public class FtsDeltaIndexSenderHttp implements IDataPackageSender {
	protected String baseUrl;
	protected String dbName;
	protected String indexName;
	
	protected final IDirectConvert<UnsatisfiedResponseException, RuntimeException> responseToFtsException; 
	
	public FtsDeltaIndexSenderHttp(String baseUrl, String dbName, String indexName) {
		super();
		
		this.baseUrl = Objects.requireNonNull(baseUrl);
		this.dbName = Objects.requireNonNull(dbName);
		this.indexName = Objects.requireNonNull(indexName);
		
		responseToFtsException =
				createResponseToFtsException();
	}

	/**
	 * Runs from the constructor before any subclass field initializers, so an override must not
	 * read its own instance state.
	 */
	@CalledByCtor
	@IsFactory
	protected IDirectConvert<UnsatisfiedResponseException, RuntimeException> createResponseToFtsException() {
		return new ConvertResponseToFtsException();
	}

	@Override
	public String getAddress() {
		return this.baseUrl;
	}
	
	@Override
	public void sendPackage(IDataWriter writer) {
		UriBuilder uri = new UriBuilder();
		uri.setBase(this.baseUrl);
		uri.addPath("index/put/delta()");
		uri.addFunction("db", this.dbName);
		uri.addFunction("idx", this.indexName);
		uri.encodeFunctions();
		
		HttpClientRequest request = new HttpClientRequest()
				.setSendingData(writer, MimeType.Application_Bin)
				.setUri(uri.buildUri())
				.setReadTimeout(1000*3600)
				.setMethodPost();
		
		HttpRequestSender sender = new HttpRequestSender();
		
		try {
			// Errors that the sender reports as UnsatisfiedResponseException are mapped below; the
			// callback itself returns true for every response.
			sender.sendRequest(request, response -> true);
		} catch (UnsatisfiedResponseException ex) {
			// 404 is checked before the generic converter so that a missing index surfaces as
			// FtsIndexNotFoundException carrying the names this sender was built with.
			if (ex.getResponseCode() == 404) {
				throw new FtsIndexNotFoundException(this.dbName, this.indexName); 
			}
			throw responseToFtsException.convert(ex); 
		}
	}
}
