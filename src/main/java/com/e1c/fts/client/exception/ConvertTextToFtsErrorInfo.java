/*
 * Parses exception text of the form "pkg.Type: message" into an FtsErrorInfo. The message may be
 * followed by a "Cause: " section and a "Stack trace: " section. The type name is cut at the first
 * ": " and loses its package prefix. The remaining lines go to an ErrorCollector, whose three
 * collect steps must run in order: message, then cause, then stack trace. They share the last line
 * read and a state flag that tells the next step where that line belongs. Cause text is parsed
 * again by the same converter, and only its type and message are kept. Any failure surfaces as
 * ConvertException.
 */
package com.e1c.fts.client.exception;

import com.e1c.base.FirstNotNull;
import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.core.text.CountWhile;
import com.e1c.core.text.Str;
import com.e1c.fts.api.model.FtsErrorInfo;

import java.util.Enumeration;

public final class ConvertTextToFtsErrorInfo implements IDirectConvert<String, FtsErrorInfo> {

	public Class<?> getTargetType() {
		return FtsErrorInfo.class;
	}

	public Class<?> getOriginType() {
		return String.class;
	}

	@Override
	public FtsErrorInfo convert(String text) throws ConvertException {
		// For "java.lang.IllegalStateException: bad state", the index of ": " is 30, so type
		// becomes "IllegalStateException" and the lines start at "bad state".
		int iEndOfType = text.indexOf(": ");
		if (iEndOfType < 0) {
			throw new ConvertException("Unknown exception text format.");
		}
		String type = text.substring(0, iEndOfType);
		int iPackage = type.lastIndexOf('.');
		if (iPackage >= 0) {
			type = type.substring(iPackage + 1);
		}
		type = type.trim();
		if (type.isEmpty()) {
			throw new ConvertException("Unknown exception text format.");
		}
		try {
			// Splitting starts just past ": ", so the first line read is the first line of the
			// message, not the type.
			Enumeration<String> lines = Str.splitToLines(text, iEndOfType + 2);
			ErrorCollector collector = new ErrorCollector(lines);
			collector.collectData();

			FtsErrorInfo info = new FtsErrorInfo();
			info.type = type;
			info.msg = FirstNotNull.of(collector.msg, "");
			info.stackTrace = FirstNotNull.of(collector.stackTrace, "");

			if (Str.isNotEmpty(collector.cause)) {
				// The recursive call parses the whole collected cause text, so a cause's own cause
				// or stack trace is parsed and then dropped.
				FtsErrorInfo causeInfo = convert(collector.cause);
				info.causeType = causeInfo.type;
				info.causeMsg = causeInfo.msg;
			}
			return info;
		} catch (Exception cause) {
			throw new ConvertException("Unknown exception text format.", cause);
		}
	}

	private static class ErrorCollector {
		static final String CauseMarker = "Cause: ";
		static final String StackTraceMarker = "Stack trace: ";

		Enumeration<String> lines;
		/**
		 * This holds the line that ended the previous section, so the next section can start from
		 * that marker line.
		 */
		String line = null;
		int lineType = 0;// 0=msg, 1=cause, 2=stack, 3=wait_stack, 4=end
		String msg = null;
		String cause = null;
		String stackTrace = null;

		public ErrorCollector(Enumeration<String> lines) {
			this.lines = lines;
		}

		public void collectData() {
			msg = collectMsg();
			cause = collectCause();
			stackTrace = collectStackTrace();
		}

		/**
		 * Blank lines are skipped and the other lines are joined with CRLF. If the lines run out
		 * with no marker, lineType stays 0, so the cause and stack trace come out as "".
		 */
		private String collectMsg() {
			if (lineType != 0) {
				return "";
			}
			StringBuilder msg = new StringBuilder();
			while (lines.hasMoreElements()) {
				line = lines.nextElement();
				if (line.isEmpty()) {
					continue;
				}
				if (line.startsWith(CauseMarker)) {
					lineType = 1;
					break;
				}
				if (line.startsWith(StackTraceMarker)) {
					lineType = 2;
					break;
				}
				if (msg.length() > 0) {
					msg.append("\r\n");
				}
				msg.append(line);
			}
			return msg.toString();
		}

		private String collectCause() {
			if (lineType != 1) {
				return "";
			}
			StringBuilder cause = new StringBuilder();
			// The text after "Cause: " on the marker line is the first line of the cause.
			line = line.substring(CauseMarker.length());
			if (!line.isEmpty()) {
				cause.append(line);
			}
			while (lines.hasMoreElements()) {
				line = lines.nextElement();
				// Leading whitespace is stripped from each cause line. The same count lets an
				// indented "Stack trace: " be recognised.
				int nSpace = CountWhile.isSpace(line);
				if (line.startsWith(StackTraceMarker, nSpace)) {
					lineType = 3;
					break;
				}
				if (line.startsWith(StackTraceMarker)) {
					lineType = 2;
					break;
				}
				if (cause.length() > 0) {
					cause.append("\r\n");
				}
				cause.append(line, nSpace, line.length());
			}
			return cause.toString();
		}

		private String collectStackTrace() {
			// State 3 means a stack-trace marker was seen inside the cause. findStackTrace then
			// looks for a marker at column 0 and ends in state 2 or 4.
			if (lineType == 3 && !findStackTrace()) {
				return "";
			}
			if (lineType != 2) {
				return "";
			}
			StringBuilder stackTrace = new StringBuilder();
			// All lines after the marker line are kept verbatim, including blank and indented
			// ones.
			line = line.substring(StackTraceMarker.length());
			if (!line.isEmpty()) {
				stackTrace.append(line);
			}
			while (lines.hasMoreElements()) {
				line = lines.nextElement();
				if (stackTrace.length() > 0) {
					stackTrace.append("\r\n");
				}
				stackTrace.append(line);
			}
			return stackTrace.toString();
		}

		/**
		 * For "  Stack trace: x", the line does not start with the marker at column 0. It is
		 * skipped, and reading goes on until a line starts with it exactly; if none does, the
		 * state becomes 4.
		 */
		private boolean findStackTrace() {
			if (line.startsWith(StackTraceMarker)) {
				lineType = 2;
				return true;
			}
			while (lines.hasMoreElements()) {
				line = lines.nextElement();
				if (line.startsWith(StackTraceMarker)) {
					lineType = 2;
					return true;
				}
			}
			lineType = 4;
			return false;
		}

	}

}
