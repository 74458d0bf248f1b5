/*
 * Flattens an exception into FtsErrorInfo, the inverse of ConvertFtsErrorInfoToFtsException. It
 * keeps the simple class name and a message, the direct cause's type and message, and for
 * FtsException a copy of its parameters.
 */
package com.e1c.fts.client.exception;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.core.exception.ErrorTools;
import com.e1c.fts.api.exception.FtsException;
import com.e1c.fts.api.model.FtsErrorInfo;

import java.util.HashMap;
import java.util.Map;

public final class ConvertExceptionToErrorInfo implements
		IDirectConvert<Exception, FtsErrorInfo> {

	public ConvertExceptionToErrorInfo() {
	}
	
	@Override
	public Class<?> getTargetType() {
		return FtsErrorInfo.class;
	}

	@Override
	public Class<?> getOriginType() {
		return Exception.class;
	}

	@Override
	public FtsErrorInfo convert(Exception ex) throws ConvertException {
		FtsErrorInfo info = new FtsErrorInfo();
		info.type = ex.getClass().getSimpleName();
		info.msg  = ErrorTools.getGuaranteedMessage(ex);
		
		Throwable cause = ex.getCause();
		// Only one level of cause is recorded, and a cause that is an Error rather than an
		// Exception is dropped.
		if (cause instanceof Exception) {
			info.causeMsg = cause.getMessage();
			info.causeType = cause.getClass().getSimpleName();
		}
		
		if (ex instanceof FtsException) {
			Map<String, String> params = ((FtsException)ex).getParams();
			// An empty parameter map leaves info.params as constructed instead of storing an empty
			// copy.
			if (!params.isEmpty()) {
				info.params = new HashMap<String, String>(params);
			}
		}
		
		return info;
	}
}
