/*
 * Reads and writes one attribute of a profile classifier by name, asking the owning ClassHandler
 * for the object that stores the value; for a stereotype that object is the element's stereotype
 * application. Writes apply a missing stereotype first, and reads never do.
 */
package com.velmetia.features;

import org.eclipse.emf.ecore.EObject;

/** Reflection access to a single valued field of a profile classifier. */
public class FieldHandler extends FeatureHandler {

	/** Access to the class owning the field. */
	private final ClassHandler classHandler;

	/** Creates access to the named field of the class. */
	FieldHandler(ClassHandler classHandler, String name) {
		super(name);
		this.classHandler = classHandler;
	}

	/**
	 * Returns the value of the field of the object, or null
	 * when the object holds no such field.
	 */
	public Object read(Object object) {
		return value(object, false);
	}

	/**
	 * Sets the field of the object to the new value, applying
	 * the stereotype to a UML element that lacks it.
	 * 
	 * @param index
	 * Position of the value, unused for a single field
	 * @param oldValue
	 * Value replaced, unused for a single field
	 */
	public void alter(Object object, Object index, Object oldValue, Object newValue) {
		// Applies a missing stereotype so the write has somewhere to go.
		EObject instance = classHandler.instance(object, true);
		// The feature is looked up by name on the storing object's EClass, which the defined
		// profile generated from the attribute.
		instance.eSet(instance.eClass().getEStructuralFeature(getName()), newValue);
	}

	/**
	 * Returns the value of the field of the object, or null.
	 * 
	 * @param apply
	 * Whether a missing stereotype is applied first
	 */
	Object value(Object object, boolean apply) {
		EObject instance = classHandler.instance(object, apply);
		// Null when the element lacks the stereotype or the object is no instance, so reads of
		// unmarked elements give null instead of failing.
		return instance == null
			? null
			: instance.eGet(instance.eClass().getEStructuralFeature(getName()));
	}
}
