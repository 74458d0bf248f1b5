/*
 * A document to index: its event, attributes, path, full-text fields, title, tags, content parts
 * and an optional file. The fields "title", "tags" and "content" added through addField fill the
 * title, the tags and the content parts. A document that failed to read carries its error, and
 * attributes whose values failed to convert are kept apart as bad attributes.
 */
package com.e1c.fts.api.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FtsDocument {
	public final IFtsDocSchema schema;
	public final String docSetId;
	public int index;
	public String path;
	public FtsFile file;

	private final FtsEvent event;
	private final Map<String, FtsAttr> attrs = new LinkedHashMap<>();
	private final Map<String, FtsField> fields = new LinkedHashMap<>();
	private final Map<String, Exception> badAttrs = new LinkedHashMap<>();
	private final List<String> content = new ArrayList<>();
	private String title = "";
	private String tags = "";
	private Exception error;

	public FtsDocument(FtsEvent event, String docSetId, IFtsDocSchema schema) {
		this.event = Objects.requireNonNull(event);
		this.docSetId = docSetId;
		this.schema = schema;
	}

	public FtsEvent getEvent() {
		return event;
	}

	public Map<String, FtsAttr> getAttrs() {
		return attrs;
	}

	public Map<String, FtsField> getFields() {
		return fields;
	}

	public String getTitle() {
		return title;
	}

	public String getTags() {
		return tags;
	}

	public List<String> getContent() {
		return content;
	}

	public void addAttr(FtsAttr attr) {
		attrs.put(attr.id, attr);
	}

	public void addBadAttr(String id, Exception error) {
		badAttrs.put(id, error);
	}

	public void setError(Exception error) {
		this.error = error;
	}

	public void addField(FtsField field) {
		switch (field.id) {
			case "title" -> title = field.value;
			case "tags" -> tags = field.value;
			case "content" -> content.add(field.value);
			default -> fields.put(field.id, field);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FtsDocument)) return false;
		FtsDocument other = (FtsDocument) o;
		return event == other.event && attrs.equals(other.attrs) && Objects.equals(path, other.path)
				&& fields.equals(other.fields) && title.equals(other.title) && tags.equals(other.tags)
				&& content.equals(other.content) && Objects.equals(file, other.file);
	}

	@Override
	public int hashCode() {
		return Objects.hash(event, attrs);
	}
}
