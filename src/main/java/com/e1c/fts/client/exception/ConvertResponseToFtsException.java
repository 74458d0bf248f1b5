/*
 * Maps an unsatisfied HTTP response to the exception the caller should throw, and looks only at
 * status 500. A plain-text body is parsed by ConvertTextToFtsErrorInfo and an XML body by
 * FtsXmlErrorInfoSerializer. The resulting FtsErrorInfo is turned into an FtsException by
 * ConvertFtsErrorInfoToFtsException. When a step cannot produce an error description, the original
 * UnsatisfiedResponseException is returned unchanged.
 */
package com.e1c.fts.client.exception;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.base.exception.UnsatisfiedResponseException;
import com.e1c.base.net.IHttpClientResponse;
import com.e1c.base.net.MimeType;
import com.e1c.core.io.Io;
import com.e1c.fts.api.exception.FtsDeserializeException;
import com.e1c.fts.api.exception.FtsException;
import com.e1c.fts.api.model.FtsErrorInfo;
import com.e1c.fts.api.serialization.IFtsErrorInfoReader;
import com.e1c.fts.client.serialization.xml.impl.FtsXmlErrorInfoSerializer;
import com.e1c.meta.CalledByCtor;
import com.e1c.meta.IsFactory;
import com.e1c.meta.ReturnNull;

public class ConvertResponseToFtsException implements
		IDirectConvert<UnsatisfiedResponseException, RuntimeException> {

	protected IDirectConvert<String, FtsErrorInfo> textToErrorInfo;
	protected IDirectConvert<FtsErrorInfo, FtsException> errorInfoToException;
	
	protected IFtsErrorInfoReader errorInfoReader;
	
	/**
	 * The factory methods run during construction, before subclass fields are set, so overrides
	 * must not read subclass state.
	 */
	public ConvertResponseToFtsException() {
		this.textToErrorInfo =
				createConvertTextToFtsErrorInfo();
		this.errorInfoToException =
				createConvertFtsErrorInfoToFtsException();
		this.errorInfoReader = 
				createErrorInfoReader();
	}
	
	@Override
	public Class<?> getTargetType() {
		return RuntimeException.class;
	}

	@Override
	public Class<?> getOriginType() {
		return UnsatisfiedResponseException.class;
	}
	
	@CalledByCtor 
	@IsFactory
	protected IDirectConvert<String, FtsErrorInfo> createConvertTextToFtsErrorInfo()
	{
		return new ConvertTextToFtsErrorInfo();
	}
	
	@CalledByCtor
	@IsFactory
	protected IDirectConvert<FtsErrorInfo, FtsException> createConvertFtsErrorInfoToFtsException()
	{
		return new ConvertFtsErrorInfoToFtsException();
	}
	
	@CalledByCtor
	@IsFactory
	protected IFtsErrorInfoReader createErrorInfoReader() {
		return new FtsXmlErrorInfoSerializer();
	}
	
	@Override
	public RuntimeException convert(UnsatisfiedResponseException ex) throws ConvertException {
		// Any other code, such as 400 or 403, is returned as is without reading the body.
		if (ex.getResponseCode() != 500) {
			return ex;
		}
		
		FtsErrorInfo info = tryReadErrorInfo(ex.getResponse());
		if (info == null) {
			return ex;
		}
		
		try {
			FtsException ftsEx = errorInfoToException.convert(info);
			if (ftsEx.getCause() == null) {
				ftsEx.initCause(ex);
			} 
			return ftsEx;
		} catch (ConvertException cex) {
			// A failed mapping falls back to the original HTTP exception instead of throwing.
			return ex;
		}
	}
	
	@ReturnNull
	protected FtsErrorInfo tryReadErrorInfo(IHttpClientResponse response)
	{
		String errorMsg = "";
		// Non-text MIME types are rejected before the body is touched.
		if (!response.getMimeType().isText()) {
			return null;
		}
		// Types are compared by identity, so only Text_Plain and Text_Xml are read; any other text
		// type falls through to null.
		if (response.getMimeType() == MimeType.Text_Plain) {
			// The whole body is read in the response's charset before parsing.
			errorMsg = 
					Io.readAllText (response.getInputStream(), response.getCharset())
					.toString();
			try {
				return textToErrorInfo.convert(errorMsg);
			} catch (ConvertException ex) {
				return null;
			}
		} else if (response.getMimeType() == MimeType.Text_Xml) {
			try {
				// The XML reader consumes the stream directly; only FtsDeserializeException
				// becomes null, and other exceptions propagate to convert's caller.
				return errorInfoReader.readErrorInfo(response.getInputStream());
			} catch (FtsDeserializeException ex) {
				return null;
			}
		}
		/*unsupported type*/
		return null;
	}
}
