/*
 * How found fragments are cut and marked: fragment size in characters, the most fragments per
 * document, the tags around found terms, the text encoder and the use of presentable text.
 */
package com.e1c.fts.api.model;

import java.util.Objects;

public class FtsFragmentsOptions {
	public int fragmentSize = 100;
	public int maxNumFragments = 3;
	public String openTag = "<b>";
	public String closeTag = "</b>";
	public String encoder = "html";
	public FtsPresentableTextUsage presentableTextUsage = FtsPresentableTextUsage.Ignore;

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FtsFragmentsOptions)) return false;
		FtsFragmentsOptions other = (FtsFragmentsOptions) o;
		return fragmentSize == other.fragmentSize && maxNumFragments == other.maxNumFragments
				&& Objects.equals(openTag, other.openTag) && Objects.equals(closeTag, other.closeTag)
				&& Objects.equals(encoder, other.encoder) && presentableTextUsage == other.presentableTextUsage;
	}

	@Override
	public int hashCode() {
		return Objects.hash(fragmentSize, maxNumFragments);
	}
}
