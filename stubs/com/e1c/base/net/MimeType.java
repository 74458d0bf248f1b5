// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.net;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A media type. Known types are single instances, so they can be compared with ==.
 */
public final class MimeType {

	private static final Map<String, MimeType> known = new ConcurrentHashMap<>();

	public static final MimeType Text_Plain = register("text/plain");
	public static final MimeType Text_Xml = register("text/xml");
	public static final MimeType Application_Bin = register("application/octet-stream");

	private final String name;

	private MimeType(String name) {
		this.name = name;
	}

	private static MimeType register(String name) {
		MimeType type = new MimeType(name);
		known.put(name, type);
		return type;
	}

	/**
	 * Takes a Content-Type value; parameters such as charset are ignored.
	 */
	public static MimeType of(String contentType) {
		String name = contentType == null ? "" : contentType.split(";")[0].trim().toLowerCase(Locale.ROOT);
		MimeType type = known.get(name);
		return type != null ? type : new MimeType(name);
	}

	public boolean isText() {
		return name.startsWith("text/");
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
