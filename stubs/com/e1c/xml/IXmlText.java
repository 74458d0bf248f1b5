// Small replacement for outside code (com.e1c.xml), written from its callers in this project.
package com.e1c.xml;

/**
 * Text between tags, with entities already resolved.
 */
public interface IXmlText extends IXmlPart {

	String fetchText();

	String fetchRawText();
}
