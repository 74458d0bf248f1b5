/*
 * Rebuilds a typed exception from FtsErrorInfo received from the server. convert first tries to
 * rebuild the cause from causeType and causeMsg, then creates the main exception from type and msg
 * with that cause, and last copies the parameters into it. Known names map to constructors through
 * switches. Other names starting with Fts are resolved by reflection in com.e1c.fts.api.exception
 * and must extend FtsException. Anything else falls back to a plain FtsException, and an unknown
 * cause type yields no cause. Every step is a protected method a subclass can replace.
 */
package com.e1c.fts.client.exception;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.base.exception.FileNotFoundException;
import com.e1c.base.exception.FolderNotFoundException;
import com.e1c.base.exception.ObjectClosedException;
import com.e1c.fts.api.exception.FtsConfigFileNotFoundException;
import com.e1c.fts.api.exception.FtsConfigSectionNotFoundException;
import com.e1c.fts.api.exception.FtsDataFolderNotFoundException;
import com.e1c.fts.api.exception.FtsDatabaseClosedException;
import com.e1c.fts.api.exception.FtsDbAlreadyOpenedException;
import com.e1c.fts.api.exception.FtsDbNotFoundException;
import com.e1c.fts.api.exception.FtsDeserializeException;
import com.e1c.fts.api.exception.FtsException;
import com.e1c.fts.api.exception.FtsFailedToCloseException;
import com.e1c.fts.api.exception.FtsFreeSpaceNotEnoughException;
import com.e1c.fts.api.exception.FtsIndexClosedException;
import com.e1c.fts.api.exception.FtsIndexLockedException;
import com.e1c.fts.api.exception.FtsIndexNotFoundException;
import com.e1c.fts.api.exception.FtsIndexationFailedException;
import com.e1c.fts.api.exception.FtsInvalidConfigurationException;
import com.e1c.fts.api.exception.FtsNotFoundException;
import com.e1c.fts.api.exception.FtsObjectClosedException;
import com.e1c.fts.api.exception.FtsObjectNotInitializedException;
import com.e1c.fts.api.exception.FtsParseException;
import com.e1c.fts.api.exception.FtsSerializeException;
import com.e1c.fts.api.exception.FtsServerClosedException;
import com.e1c.fts.api.exception.FtsUniqueKeyNotFound;
import com.e1c.fts.api.exception.FtsUniqueKeyNotFoundInDocument;
import com.e1c.fts.api.exception.FtsUniqueKeyNotFoundInSchema;
import com.e1c.fts.api.exception.FtsUpdateIndexFailedException;
import com.e1c.fts.api.exception.FtsUriPathNotFoundException;
import com.e1c.fts.api.model.FtsErrorInfo;
import com.e1c.meta.ReturnNull;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CancellationException;

public class ConvertFtsErrorInfoToFtsException implements
		IDirectConvert<FtsErrorInfo, FtsException> {

	@Override
	public Class<?> getTargetType() {
		return FtsException.class;
	}

	@Override
	public Class<?> getOriginType() {
		return FtsErrorInfo.class;
	}
	
	/**
	 * info and info.type must not be null, since switching on a null string throws
	 * NullPointerException. Example: type FtsIndexLockedException with msg "locked" and causeType
	 * IllegalStateException gives FtsIndexLockedException("locked") whose cause is
	 * IllegalStateException("locked") when causeMsg is "*".
	 */
	@Override
	public FtsException convert(FtsErrorInfo info) {
		Exception cause = tryCreateCause(info);
		FtsException ex = createFtsException(info.type, info.msg, cause);
		addParams(ex, info.params);
		return ex;
	}

	/**
	 * Writes into the map returned by getParams, so a key already present there is overwritten by
	 * the server's value.
	 */
	protected void addParams(FtsException ex, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return;
		}
		
		ex.getParams().putAll(params);
	}

	protected Exception tryCreateCause (FtsErrorInfo info)
	{
		// With no cause type there is no cause, whatever causeMsg holds.
		if (info.causeType == null || info.causeType.isEmpty()) {
			return null;
		}
		String causeMsg = info.causeMsg;
		// "*" marks a cause that shares the main message; msg "disk full" with causeMsg "*" gives
		// a cause whose message is "disk full".
		if ("*".equals(causeMsg)) {
			causeMsg = info.msg;
		}
		
		if (Objects.equals(causeMsg, info.msg)) {
			causeMsg = info.msg;
		}
		return tryCreateCause(info.causeType, causeMsg);
	}
	
	/**
	 * Names starting with Fts go through createFtsException, which always returns some
	 * FtsException, a plain one at worst. Other names are matched against a fixed list of standard
	 * and base-library exceptions, and an unlisted name gives null, leaving the main exception
	 * without a cause.
	 */
	protected Exception tryCreateCause(String type, String msg)
	{
		if (type.startsWith("Fts")) {
			return createFtsException(type, msg, null);
		}
		
		switch (type) {
		case "IllegalArgumentException":
			return new IllegalArgumentException(msg);
		case "IllegalStateException":
			return new IllegalStateException(msg);
		case "IndexOutOfBoundsException":
			return new IndexOutOfBoundsException(msg);
		case "ConvertException":
			return new ConvertException(msg);
		case "StringIndexOutOfBoundsException":
			return new StringIndexOutOfBoundsException(msg);
		case "ArrayIndexOutOfBoundsException":
			return new ArrayIndexOutOfBoundsException(msg);
		case "CancellationException":
			return new CancellationException(msg);
		case "ObjectClosedException":
			return new ObjectClosedException(msg);
		case "FileNotFoundException":
			return new FileNotFoundException(msg);
		case "FolderNotFoundException":
			return new FolderNotFoundException(msg);
		case "SecurityException":
			return new SecurityException(msg);
		default:
			return null;
		}
	}

	/**
	 * Listed types are built directly without reflection; type must not be null.
	 */
	protected FtsException createFtsException (String type, String msg, Exception cause)
	{
		switch (type) {
			case "FtsConfigFileNotFoundException":
				return new FtsConfigFileNotFoundException(msg, cause);
			case "FtsConfigSectionNotFoundException":
				return new FtsConfigSectionNotFoundException(msg, cause);
			case "FtsDatabaseClosedException":
				return new FtsDatabaseClosedException(msg, cause);
			case "FtsServerClosedException":
				return new FtsServerClosedException(msg, cause);
			case "FtsDataFolderNotFoundException":
				return new FtsDataFolderNotFoundException(msg, cause);
			case "FtsException":
				return new FtsException(msg, cause);
			case "FtsFreeSpaceNotEnoughException":
				return new FtsFreeSpaceNotEnoughException(msg, cause);
			case "FtsUriPathNotFoundException":
				return new FtsUriPathNotFoundException(msg, cause);
			case "FtsIndexationFailedException":
				return new FtsIndexationFailedException(msg, cause);
			case "FtsIndexClosedException":
				return new FtsIndexClosedException(msg, cause);
			case "FtsIndexLockedException":
				return new FtsIndexLockedException(msg, cause);
			case "FtsIndexNotFoundException":
				return new FtsIndexNotFoundException(msg, cause);
			case "FtsInvalidConfigurationException":
				return new FtsInvalidConfigurationException(msg, cause);
			case "FtsNotFoundException":
				return new FtsNotFoundException(msg, cause);
			case "FtsObjectClosedException":
				return new FtsObjectClosedException(msg, cause);
			case "FtsObjectNotInitializedException":
				return new FtsObjectNotInitializedException(msg, cause);
			case "FtsParseException":
				return new FtsParseException(msg, cause);
			case "FtsDbNotFoundException":
				return new FtsDbNotFoundException(msg, cause);
			case "FtsUniqueKeyNotFound":
				return new FtsUniqueKeyNotFound(msg, cause);
			case "FtsUniqueKeyNotFoundInDocument":
				return new FtsUniqueKeyNotFoundInDocument(msg, cause);
			case "FtsUniqueKeyNotFoundInSchema":
				return new FtsUniqueKeyNotFoundInSchema(msg, cause);
			case "FtsUpdateIndexFailedException":
				return new FtsUpdateIndexFailedException(msg, cause);
			case "FtsDbAlreadyOpenedException":
				return new FtsDbAlreadyOpenedException(msg, cause);
			case "FtsFailedToCloseException":
				return new FtsFailedToCloseException(msg, cause);
			case "FtsSerializeException":
				return new FtsSerializeException(msg, cause);
			case "FtsDeserializeException":
				return new FtsDeserializeException(msg, cause);
			/*xml*/
			case "FtsXmlTagNotFoundException":
				// A tag-not-found error from the XML layer is reported as a deserialize error.
				return new FtsDeserializeException(msg, cause);
			default:
			{
				// Fallback for unlisted names. Reflection needs a public (String, Throwable)
				// constructor. If the class is missing, is not an FtsException, or construction
				// throws, the error is swallowed and a plain FtsException is built instead, with
				// the cause when one exists.
				Class<?> foundClass = findExceptionType(type);
				if (foundClass != null) {
					try {
						Constructor<?> co =
								foundClass.getConstructor(String.class, Throwable.class); 
						// The cast holds because findExceptionType only returns FtsException
						// subclasses.
						return (FtsException)co.newInstance(msg, cause);
					} catch (Exception ex) {/*ignore*/}
				}
				if (cause != null) {
					return new FtsException(msg, cause);
				}
			}
			// Reached only when reflection produced nothing and there is no cause.
			return new FtsException(msg);
		}
	}
	
	/**
	 * @param type должен начинаться с Fts.
	 * @return null если не найден или он не тот.
	 */
	@ReturnNull
	protected Class<?> findExceptionType(String type)
	{
		// Restricts lookup to the Fts naming scheme; type FtsIndexLockedException is looked up as
		// com.e1c.fts.api.exception.FtsIndexLockedException.
		if (!type.startsWith("Fts")) {
			return null;
		}
		
		// Class.forName also initializes the class it finds, running its static initializers.
		try {
			Class<?> foundClass =
				Class.forName("com.e1c.fts.api.exception." + type);
			// A class that exists but does not extend FtsException is rejected, so the caller's
			// cast cannot fail.
			if (!FtsException.class.isAssignableFrom(foundClass)) {
				return null;
			}
			
			return foundClass;
		} catch (Exception ex) {
			/*ignore, just null match*/
			return null;
		}
	}
}
