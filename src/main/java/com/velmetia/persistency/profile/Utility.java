/*
 * Static queries on models that use the Persistency profile.
 */
package com.velmetia.persistency.profile;

import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Property;

/** Utility methods on Persistency profile models. */
public class Utility {

	/** Tells whether the property is a composition. */
	public static boolean isComposedProperty(Property property) {
		return property.isComposite();
	}

	/**
	 * Returns the index-th attribute, from 0, of the classifier
	 * that carries Persistency::PrimaryKey, or null when there are fewer.
	 */
	public static Property getPrimaryKey(Classifier classifier, Long index) {
		long remaining = index;
		for (Property property : classifier.getAllAttributes()) {
			// The post-decrement compares first. With PrimaryKey on id and email and index 1, id
			// leaves remaining at 0, then email matches. The order is that of getAllAttributes,
			// inherited attributes included.
			if (property.getAppliedStereotype("Persistency::PrimaryKey") != null
				&& remaining-- == 0) {
				return property;
			}
		}
		return null;
	}
}
