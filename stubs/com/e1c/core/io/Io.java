// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core.io;

import com.e1c.base.exception.IoException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public final class Io {

	private Io() {
	}

	public static CharSequence readAllText(InputStream stream, Charset charset) {
		try {
			return new String(stream.readAllBytes(), charset);
		} catch (IOException e) {
			throw new IoException(e.getMessage(), e);
		}
	}

	public static InputStream tryWrapToBufferedStream(InputStream stream) {
		return stream instanceof BufferedInputStream ? stream : new BufferedInputStream(stream);
	}
}
