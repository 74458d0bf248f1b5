// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.net;

import java.net.URI;

/**
 * An address that can be turned into a java.net.URI.
 */
public interface IUri {
	URI toUri();
}
