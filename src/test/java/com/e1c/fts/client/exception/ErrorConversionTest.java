/*
 * Checks how ConvertResponseToFtsException turns an HTTP error response into a typed exception. An
 * XML body written by FtsXmlErrorInfoSerializer, or a plain-text body, is read into type, message,
 * cause and params. These are then mapped to an exception class by simple type name, and names the
 * converter does not know become plain FtsException. A 404, a binary or HTML body, text without
 * the type separator, and XML with another root each come back as the very same exception object.
 * The path from exception to FtsErrorInfo and back is checked too.
 */
package com.e1c.fts.client.exception;

import static org.junit.jupiter.api.Assertions.*;

import com.e1c.base.exception.UnsatisfiedResponseException;
import com.e1c.base.net.IHttpClientResponse;
import com.e1c.base.net.MimeType;
import com.e1c.fts.api.exception.FtsDbNotFoundException;
import com.e1c.fts.api.exception.FtsDeserializeException;
import com.e1c.fts.api.exception.FtsException;
import com.e1c.fts.api.exception.FtsIndexLockedException;
import com.e1c.fts.api.exception.FtsIndexNotFoundException;
import com.e1c.fts.api.model.FtsErrorInfo;
import com.e1c.fts.client.serialization.xml.impl.FtsXmlErrorInfoSerializer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ErrorConversionTest {
	private final ConvertResponseToFtsException converter = new ConvertResponseToFtsException();

	/**
	 * Response with a fixed code, MIME type and body. Each getInputStream call opens a new stream
	 * over the same bytes, an empty body counts as no content, and the charset is UTF-8 to match
	 * how the helpers encode bodies.
	 */
	private static final class FakeResponse implements IHttpClientResponse {
		final int code;
		final MimeType mime;
		final byte[] body;

		FakeResponse(int code, MimeType mime, byte[] body) {
			this.code = code;
			this.mime = mime;
			this.body = body;
		}

		@Override
		public int getResponseCode() {
			return code;
		}

		@Override
		public InputStream getInputStream() {
			return new ByteArrayInputStream(body);
		}

		@Override
		public boolean noContent() {
			return body.length == 0;
		}

		@Override
		public MimeType getMimeType() {
			return mime;
		}

		@Override
		public Charset getCharset() {
			return StandardCharsets.UTF_8;
		}
	}

	/**
	 * Builds an FtsErrorInfo from type, message, cause type and cause message; the tests add
	 * params afterwards where needed.
	 */
	private static FtsErrorInfo info(String type, String msg, String causeType, String causeMsg) {
		FtsErrorInfo info = new FtsErrorInfo();
		info.type = type;
		info.msg = msg;
		info.causeType = causeType;
		info.causeMsg = causeMsg;
		return info;
	}

	/**
	 * Serializes info as XML and wraps it in a 500 text/xml response, which the converter parses
	 * as XML.
	 */
	private RuntimeException convertXml(FtsErrorInfo info) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new FtsXmlErrorInfoSerializer().writeErrorInfo(out, info);
		return converter.convert(new UnsatisfiedResponseException(new FakeResponse(500, MimeType.Text_Xml, out.toByteArray()), "http"));
	}

	/**
	 * Wraps UTF-8 text in a 500 text/plain response, which takes the plain-text parsing path.
	 */
	private RuntimeException convertText(String text) {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		return converter.convert(new UnsatisfiedResponseException(new FakeResponse(500, MimeType.Text_Plain, body), "http"));
	}

	@Test
	void xmlBodyGivesTypedExceptionWithParamsAndCause() {
		// The cause message "*" comes back as the outer message, so the cause reads "locked now".
		// The Cyrillic param value must survive the UTF-8 round trip.
		FtsErrorInfo info = info("FtsIndexLockedException", "locked now", "IllegalStateException", "*");
		info.params.put("index", "docs");
		info.params.put("db", "база");
		RuntimeException ex = convertXml(info);
		assertEquals(FtsIndexLockedException.class, ex.getClass());
		assertEquals("locked now", ex.getMessage());
		assertEquals(Map.of("index", "docs", "db", "база"), ((FtsException) ex).getParams());
		assertEquals(IllegalStateException.class, ex.getCause().getClass());
		assertEquals("locked now", ex.getCause().getMessage());

		// A cause type that names an Fts exception becomes that Fts class and keeps its own
		// message, inner.
		RuntimeException ftsCause = convertXml(info("FtsDbNotFoundException", "m", "FtsIndexNotFoundException", "inner"));
		assertEquals(FtsIndexNotFoundException.class, ftsCause.getCause().getClass());
		assertEquals("inner", ftsCause.getCause().getMessage());
	}

	@Test
	void kindNamesMapToExceptionClasses() {
		// FtsXmlTagNotFoundException maps to FtsDeserializeException. Names with no mapping, Fts
		// or not, give plain FtsException.
		Map<String, Class<?>> kinds = Map.of(
				"FtsIndexLockedException", FtsIndexLockedException.class,
				"FtsDbNotFoundException", FtsDbNotFoundException.class,
				"FtsXmlTagNotFoundException", FtsDeserializeException.class,
				"FtsIndexNotFoundException", FtsIndexNotFoundException.class,
				"FtsAttrConvertException", com.e1c.fts.api.exception.FtsAttrConvertException.class,
				"FtsBrandNewException", FtsException.class,
				"IllegalStateException", FtsException.class);
		// The kind is passed as the assertion message, so a failure names the entry that broke.
		kinds.forEach((kind, cls) -> assertEquals(cls, convertXml(info(kind, "m", null, null)).getClass(), kind));
	}

	@Test
	void unknownNonFtsCauseTypeLeavesTheHttpExceptionAsCause() {
		// A cause type the converter cannot resolve leaves the original
		// UnsatisfiedResponseException as the cause.
		RuntimeException ex = convertXml(info("FtsIndexLockedException", "m", "MyOwnException", "x"));
		assertEquals(FtsIndexLockedException.class, ex.getClass());
		assertEquals(UnsatisfiedResponseException.class, ex.getCause().getClass());
	}

	@Test
	void plainTextBodyIsParsed() {
		// The text layout is a first line "qualified type: message", then "Cause: type: message",
		// then "Stack trace: ...". Types come out as simple names.
		FtsErrorInfo info = new ConvertTextToFtsErrorInfo()
				.convert("java.lang.IllegalStateException: bad\r\nCause: java.io.IOException: disk\r\nStack trace: at x");
		assertEquals("IllegalStateException", info.type);
		assertEquals("bad", info.msg);
		assertEquals("IOException", info.causeType);
		assertEquals("disk", info.causeMsg);
		assertEquals("at x", info.stackTrace);

		// Messages may span lines. Continuation lines are joined with \r\n, and leading spaces are
		// dropped from the cause's continuation line, so "  more" becomes "more".
		RuntimeException ex = convertText("com.e1c.fts.api.exception.FtsIndexLockedException: line 1\nline 2\r\n"
				+ "Cause: java.lang.IllegalArgumentException: arg\r\n  more\r\nStack trace: at y\r\n  at z");
		assertEquals(FtsIndexLockedException.class, ex.getClass());
		assertEquals("line 1\r\nline 2", ex.getMessage());
		assertEquals(IllegalArgumentException.class, ex.getCause().getClass());
		assertEquals("arg\r\nmore", ex.getCause().getMessage());
	}

	@Test
	void otherResponsesComeBackUnchanged() {
		byte[] xml = "<error><type>FtsException</type></error>".getBytes(StandardCharsets.UTF_8);
		// assertSame proves that each of these responses is returned as the identical exception
		// object, not rewrapped.
		for (IHttpClientResponse r : new IHttpClientResponse[] {
				new FakeResponse(404, MimeType.Text_Xml, xml),
				new FakeResponse(500, MimeType.Application_Bin, xml),
				new FakeResponse(500, MimeType.of("text/html"), xml),
				new FakeResponse(500, MimeType.Text_Plain, "no separator here".getBytes(StandardCharsets.UTF_8)),
				new FakeResponse(500, MimeType.Text_Xml, "<other/>".getBytes(StandardCharsets.UTF_8))}) {
			UnsatisfiedResponseException ex = new UnsatisfiedResponseException(r, "http");
			assertSame(ex, converter.convert(ex));
		}
	}

	@Test
	void exceptionToErrorInfoAndBackKeepsTypeMessageAndParams() {
		// An Fts exception with a cause and a param goes to FtsErrorInfo and back, keeping its
		// class, message, params and cause message.
		FtsIndexLockedException original = new FtsIndexLockedException("busy", new IllegalArgumentException("why"));
		original.getParams().put("index", "docs");
		FtsErrorInfo info = new ConvertExceptionToErrorInfo().convert(original);
		assertEquals("FtsIndexLockedException", info.type);
		assertEquals("IllegalArgumentException", info.causeType);
		FtsException back = new ConvertFtsErrorInfoToFtsException().convert(info);
		assertEquals(FtsIndexLockedException.class, back.getClass());
		assertEquals("busy", back.getMessage());
		assertEquals(Map.of("index", "docs"), back.getParams());
		assertEquals("why", back.getCause().getMessage());

		// Without a message, the simple type name fills msg, and the absence of a cause leaves
		// causeType null.
		FtsErrorInfo noMsg = new ConvertExceptionToErrorInfo().convert(new IllegalStateException());
		assertEquals("IllegalStateException", noMsg.msg);
		assertNull(noMsg.causeType);
	}
}
