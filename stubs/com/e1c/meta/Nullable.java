// Small replacement for outside code (com.e1c.meta), written from its callers in this project.
package com.e1c.meta;

import java.lang.annotation.Documented;

/**
 * Marker annotation; it documents the code and changes nothing at run time.
 */
@Documented
public @interface Nullable {
}
