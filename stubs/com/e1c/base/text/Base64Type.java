// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.text;

public enum Base64Type {
	Base64,
	/** The URL-safe alphabet: - and _ instead of + and /. */
	Base64Url
}
