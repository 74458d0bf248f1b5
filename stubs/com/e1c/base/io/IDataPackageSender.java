// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.io;

public interface IDataPackageSender {

	String getAddress();

	void sendPackage(IDataWriter writer);
}
