// Small replacement for outside code (com.e1c.xml), written from its callers in this project.
package com.e1c.xml;

public interface IXmlTag extends IXmlPart {
	String getTagName();
}
