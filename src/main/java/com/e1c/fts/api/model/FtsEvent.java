/*
 * What happens to a document in the index.
 */
package com.e1c.fts.api.model;

public enum FtsEvent {
	Update("update"),
	Delete("delete");

	public final String text;

	FtsEvent(String text) {
		this.text = text;
	}

	/**
	 * Matches the text ignoring case, so "UPDATE" gives Update. A null or unknown text finds no
	 * match and throws IllegalArgumentException naming it.
	 */
	public static FtsEvent fromText(String text) {
		for (FtsEvent event : values()) {
			if (event.text.equalsIgnoreCase(text)) {
				return event;
			}
		}
		throw new IllegalArgumentException("Unknown document event '" + text + "'.");
	}
}
