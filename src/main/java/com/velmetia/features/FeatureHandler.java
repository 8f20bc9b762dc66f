/*
 * Base of field and method handlers, holding only the feature name, which FieldHandler uses to
 * find the EMF feature.
 */
package com.velmetia.features;

/** Reflection access to a field or method of a class. */
public abstract class FeatureHandler {

	/** Name of the feature. */
	private final String name;

	/** Creates access to the named feature. */
	FeatureHandler(String name) {
		this.name = name;
	}

	/** Returns the name of the feature. */
	public String getName() {
		return name;
	}
}
