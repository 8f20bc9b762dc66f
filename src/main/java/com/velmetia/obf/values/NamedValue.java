package com.velmetia.obf.values;

/** A field value given by its text. */
public interface NamedValue {

	/** Returns the text of the value. */
	String getText();
}
