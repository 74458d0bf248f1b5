/*
 * An immutable value identifying a schema by index name and version, created only through of.
 */
package com.e1c.fts.api.model;

import java.util.Objects;

public final class FtsSchemaId implements IFtsSchemaId {
	private final String indexName;
	private final int version;

	private FtsSchemaId(String indexName, int version) {
		this.indexName = indexName;
		this.version = version;
	}

	public static FtsSchemaId of(String indexName, int version) {
		return new FtsSchemaId(indexName, version);
	}

	@Override
	public String getIndexName() {
		return indexName;
	}

	@Override
	public int getSchemaVersion() {
		return version;
	}

	@Override
	public boolean equals(Object o) {
		// Accepts any IFtsSchemaId, not only this class, and compares index name and version
		// through its getters. For example, of("docs", 2) equals another implementation that
		// returns "docs" and 2.
		if (!(o instanceof IFtsSchemaId)) return false;
		IFtsSchemaId other = (IFtsSchemaId) o;
		return Objects.equals(indexName, other.getIndexName()) && version == other.getSchemaVersion();
	}

	@Override
	public int hashCode() {
		return Objects.hash(indexName, version);
	}
}
