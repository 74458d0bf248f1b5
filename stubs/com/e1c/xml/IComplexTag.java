// Small replacement for outside code (com.e1c.xml), written from its callers in this project.
package com.e1c.xml;

import com.e1c.base.collection.IReadList;

/**
 * A tag with child tags, possibly mixed with text.
 */
public interface IComplexTag extends IXmlTag {

	/**
	 * Null when the tag has no such attribute.
	 */
	IXmlAttr getAttr(String name);

	IReadList<IXmlPart> getChildren();
}
