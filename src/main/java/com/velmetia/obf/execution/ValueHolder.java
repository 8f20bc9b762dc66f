/*
 * Wraps a raw field value so that it can be told apart from a NamedValue; readString and the
 * strategies unwrap it with getValue.
 */
package com.velmetia.obf.execution;

/** Holds a field value given to a handler. */
public class ValueHolder {

	/** The held value. */
	private final Object value;

	/** Creates instance holding the value. */
	public ValueHolder(Object value) {
		this.value = value;
	}

	/** Returns the held value. */
	public Object getValue() {
		return value;
	}
}
