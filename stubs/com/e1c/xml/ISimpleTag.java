// Small replacement for outside code (com.e1c.xml), written from its callers in this project.
package com.e1c.xml;

/**
 * A tag that holds text only, no child tags.
 */
public interface ISimpleTag extends IXmlTag {

	String fetchText();

	String fetchRawText();
}
