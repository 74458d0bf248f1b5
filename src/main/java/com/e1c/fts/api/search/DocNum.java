/*
 * The number of a found document: the index reader it came from and its number there.
 */
package com.e1c.fts.api.search;

public class DocNum {
	public final int iReader;
	public final int docNum;

	public DocNum(int iReader, int docNum) {
		this.iReader = iReader;
		this.docNum = docNum;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DocNum && ((DocNum) o).iReader == iReader && ((DocNum) o).docNum == docNum;
	}

	@Override
	public int hashCode() {
		return 31 * iReader + docNum;
	}
}
