// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.locale;

import java.util.Objects;

/**
 * A two- or three-letter language code, such as "en" or "ru".
 */
public final class LangCode {

	public static final LangCode Empty = new LangCode();

	public final String code;

	private LangCode() {
		this.code = "";
	}

	public LangCode(String code) {
		if (code == null || !code.matches("[A-Za-z]{2,3}")) {
			throw new IllegalArgumentException("Bad language code: '" + code + "'.");
		}
		this.code = code.toLowerCase();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LangCode && Objects.equals(((LangCode) o).code, code);
	}

	@Override
	public int hashCode() {
		return code.hashCode();
	}

	@Override
	public String toString() {
		return code;
	}
}
