/*
 * An error as it travels between server and client: the simple type name and message of the error
 * and of its direct cause, the stack trace text and named parameters.
 */
package com.e1c.fts.api.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FtsErrorInfo {
	public String type;
	public String msg;
	public String causeType;
	public String causeMsg;
	public String stackTrace;
	public Map<String, String> params = new HashMap<>();

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FtsErrorInfo)) return false;
		FtsErrorInfo other = (FtsErrorInfo) o;
		return Objects.equals(type, other.type) && Objects.equals(msg, other.msg)
				&& Objects.equals(causeType, other.causeType) && Objects.equals(causeMsg, other.causeMsg)
				&& Objects.equals(stackTrace, other.stackTrace) && Objects.equals(params, other.params);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, msg, causeType);
	}
}
