// Small replacement for outside code (com.e1c.base), written from its callers in this project.
package com.e1c.base.convert;

/**
 * One-way converter from values of the origin type to values of the target type.
 */
public interface IDirectConvert<TFrom, TTo> {

	Class<?> getTargetType();

	Class<?> getOriginType();

	TTo convert(TFrom value);
}
