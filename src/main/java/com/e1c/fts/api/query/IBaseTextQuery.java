/*
 * A part of a full-text query; toString gives its query text.
 */
package com.e1c.fts.api.query;

public interface IBaseTextQuery {
}
