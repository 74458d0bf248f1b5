// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.io;

import java.io.OutputStream;

@FunctionalInterface
public interface IDataWriter {
	void write(OutputStream out);
}
