/*
 * Whether fragments may be taken from the presentable text of a document.
 */
package com.e1c.fts.api.model;

public enum FtsPresentableTextUsage {
	Ignore,
	Use
}
