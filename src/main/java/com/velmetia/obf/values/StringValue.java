/*
 * The simplest NamedValue: it returns the text given at creation, which readString yields
 * unchanged.
 */
package com.velmetia.obf.values;

/** A named value holding a string. */
public class StringValue implements NamedValue {

	/** The text. */
	private final String text;

	/** Creates instance of the text. */
	public StringValue(String text) {
		this.text = text;
	}

	/** {@inheritDoc} */
	@Override
	public String getText() {
		return text;
	}
}
