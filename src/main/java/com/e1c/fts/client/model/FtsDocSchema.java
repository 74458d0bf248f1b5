/*
 * Describes a search document schema: an IFtsSchemaId plus attribute and field definitions keyed
 * by their own id and exposed as read-only maps. The Builder fills plain maps and get() wraps them
 * in a new schema. copy() seeds a Builder with fresh HashMaps holding this schema's entries, so
 * edits made through the builder do not alter this instance's maps. changeVersion gives a schema
 * for the same index name under another version number.
 */
package com.e1c.fts.client.model;

import com.e1c.base.collection.IReadMap;
import com.e1c.core.collection.ReadMap;
import com.e1c.fts.api.model.FtsAttrDef;
import com.e1c.fts.api.model.FtsFieldDef;
import com.e1c.fts.api.model.FtsSchemaId;
import com.e1c.fts.api.model.IFtsDocSchema;
import com.e1c.fts.api.model.IFtsSchemaId;
import com.e1c.meta.ReturnNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Схема документа: набор атрибутов и полей.
 */
public class FtsDocSchema implements IFtsDocSchema {

	protected final IFtsSchemaId id;
	protected final ReadMap<String, FtsAttrDef> attrs;
	protected final ReadMap<String, FtsFieldDef> fields;

	public FtsDocSchema(IFtsSchemaId id) {
		this(id, new HashMap<>(), new HashMap<>());
	}

	public FtsDocSchema(IFtsSchemaId id, Map<String, FtsAttrDef> attrs, Map<String, FtsFieldDef> fields) {
		// A null id fails here at construction, not later in getId, equals or hashCode.
		this.id = Objects.requireNonNull(id);
		this.attrs = ReadMap.of(attrs);
		this.fields = ReadMap.of(fields);
	}

	public IBuilder copy() {
		return copy(this.id);
	}

	public IBuilder copy(IFtsSchemaId id) {
		// The new HashMaps copy the entries, and the passed id becomes the id of whatever the
		// builder builds.
		return new Builder(id, new HashMap<>(this.attrs.innerMap()), new HashMap<>(this.fields.innerMap()));
	}

	public static class Builder implements IBuilder {

		private IFtsSchemaId id;
		private Map<String, FtsAttrDef> attrs;
		private Map<String, FtsFieldDef> fields;

		public Builder(IFtsSchemaId id) {
			this(id, new HashMap<>(), new HashMap<>());
		}

		public Builder(IFtsSchemaId id, Map<String, FtsAttrDef> attrs, Map<String, FtsFieldDef> fields) {
			this.id = Objects.requireNonNull(id);
			this.attrs = Objects.requireNonNull(attrs);
			this.fields = Objects.requireNonNull(fields);
		}

		@Override
		public IBuilder putAttr(FtsAttrDef attrDef) {
			// Definitions are keyed by their id, so putting a second definition with the same id
			// replaces the first.
			attrs.put(attrDef.id, attrDef);
			return this;
		}

		@Override
		public IBuilder putField(FtsFieldDef fieldDef) {
			fields.put(fieldDef.id, fieldDef);
			return this;
		}

		@Override
		public IFtsDocSchema get() {
			// Each call builds a new schema from the builder's current maps.
			return new FtsDocSchema(id, attrs, fields);
		}
	}

	@Override
	public final IFtsSchemaId getId() {
		return this.id;
	}

	public final IFtsDocSchema changeVersion(int ver) {
		// Asking for the current version returns this instance without allocating.
		if (ver == this.id.getSchemaVersion()) {
			return this;
		}
		IFtsSchemaId newId = FtsSchemaId.of(id.getIndexName(), ver);
		// Only the index name is carried over from the old id; the attribute and field maps come
		// from this schema.
		return new FtsDocSchema(newId, attrs.innerMap(), fields.innerMap());
	}

	@Override
	public final IReadMap<String, FtsAttrDef> getAttrs() {
		return this.attrs;
	}

	@Override
	@ReturnNull
	public final FtsAttrDef getAttr(String id) {
		return this.attrs.get(id);
	}

	@Override
	public final IReadMap<String, FtsFieldDef> getFields() {
		return this.fields;
	}

	/**
	 * This is false for a schema with no attributes, and true as soon as any attribute has
	 * uniqueKey set.
	 */
	public boolean hasUniqueKey() {
		for (FtsAttrDef attr : this.attrs.innerMap().values()) {
			if (attr.uniqueKey) {
				return true;
			}
		}
		return false;
	}

	public boolean isEmpty() {
		return this.attrs.isEmpty() && this.fields.isEmpty();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// This matches any IFtsDocSchema implementation, comparing the id and both read maps with
		// their own equals.
		if (!(o instanceof IFtsDocSchema)) return false;
		IFtsDocSchema other = (IFtsDocSchema) o;
		return Objects.equals(id, other.getId()) &&
			Objects.equals(attrs, other.getAttrs()) &&
			Objects.equals(fields, other.getFields());
	}

	@Override
	public int hashCode() {
		// The hash uses the id's hash and the sizes of the two maps, not their contents. With id
		// hash h, 2 attributes and 3 fields, it is ((31 + h) * 31 + 2) * 31 + 3.
		int result = 1;
		result = 31 * result + id.hashCode();
		result = 31 * result + attrs.knownSize();
		result = 31 * result + fields.knownSize();
		return result;
	}

}
