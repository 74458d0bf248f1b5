// Small replacement for outside code (com.e1c.xml), written from its callers in this project.
package com.e1c.xml;

/**
 * A piece of read XML content: a tag or a text.
 */
public interface IXmlPart {
}
