// Small replacement for outside code (com.e1c.core), written from its callers in this project.
package com.e1c.core.text;

import com.e1c.base.text.Base64Type;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class Base64Text {

	private Base64Text() {
	}

	/**
	 * Encodes the UTF-8 bytes of the text; the URL-safe form has no padding.
	 */
	public static String encode(String text, Base64Type type) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		Base64.Encoder encoder = type == Base64Type.Base64Url
				? Base64.getUrlEncoder().withoutPadding()
				: Base64.getEncoder();
		return encoder.encodeToString(bytes);
	}
}
