/*
 * Identifies a document schema: the index it belongs to and its version.
 */
package com.e1c.fts.api.model;

public interface IFtsSchemaId {

	String getIndexName();

	int getSchemaVersion();
}
