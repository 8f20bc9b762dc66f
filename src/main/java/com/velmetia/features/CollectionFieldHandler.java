/*
 * Extends single-valued field access to multivalued attributes, treating the EMF value as a live
 * collection so that adds and removes write straight into the model.
 */
package com.velmetia.features;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/** Reflection access to a multivalued field of a profile classifier. */
public class CollectionFieldHandler extends FieldHandler {

	/** Creates access to the named field of the class. */
	CollectionFieldHandler(ClassHandler classHandler, String name) {
		super(classHandler, name);
	}

	/**
	 * Returns the live list of the field of the object, or an
	 * empty list when the object holds no such field.
	 */
	@SuppressWarnings("unchecked")
	public Collection<Object> getCollection(Object object) {
		Object value = read(object);
		// The fresh list is detached, so changes made to it touch nothing in the model.
		return value == null ? new ArrayList<Object>() : (Collection<Object>)value;
	}

	/** Iterates the values of the field of the object. */
	public Iterator<?> iterator(Object object) {
		return getCollection(object).iterator();
	}

	/**
	 * Adds the value to the field of the object, applying
	 * the stereotype to a UML element that lacks it.
	 */
	@SuppressWarnings("unchecked")
	public void add(Object object, Object value) {
		((Collection<Object>)value(object, true)).add(value);
	}

	/** Removes the value from the field of the object. */
	public void remove(Object object, Object value) {
		// Reads without applying, so removing from an element that lacks the stereotype does
		// nothing.
		getCollection(object).remove(value);
	}
}
