/*
 * A full-text query that can be weighted, negated or made required.
 */
package com.e1c.fts.api.query;

public interface ITextQuery extends IBaseTextQuery {

	ITextQuery boost(float boost);

	ITextQuery not();

	ITextQuery must();
}
