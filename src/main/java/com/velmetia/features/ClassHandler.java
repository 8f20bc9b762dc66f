/*
 * Gives reflective access either to a plain Java class, for looking up public methods, or to a
 * classifier of a UML profile, for its attributes. Each constructor sets one of the two fields and
 * leaves the other null. The field handlers it creates call back into instance(), which maps a
 * model element to the object that actually stores the classifier's values: the stereotype
 * application for a stereotype, else the object itself. definition() relies on the profile having
 * been defined, as FeatureAccessModule.getProfile ensures.
 */
package com.velmetia.features;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Profile;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Stereotype;

/** Reflection access to a Java class or to a classifier of a profile. */
public class ClassHandler {

	/** The Java class, or null for a profile classifier. */
	private final Class<?> javaClass;

	/** The profile classifier, or null for a Java class. */
	private final Classifier classifier;

	/** Creates access to a Java class. */
	ClassHandler(Class<?> javaClass) {
		this.javaClass = javaClass;
		this.classifier = null;
	}

	/** Creates access to a classifier of a profile. */
	ClassHandler(Classifier classifier) {
		this.javaClass = null;
		this.classifier = classifier;
	}

	/**
	 * Returns access to the named attribute of the classifier.
	 * 
	 * @throws NoSuchFieldException
	 * If the classifier has no such attribute
	 */
	public FieldHandler getField(String name) throws NoSuchFieldException {
		// A Java-class handler has no classifier, so every field lookup on it throws; the null
		// type argument makes the lookup match on the name alone.
		Property attribute = classifier == null ? null : classifier.getAttribute(name, null);
		if (attribute == null) {
			throw new NoSuchFieldException(name);
		}
		// Multivalued attributes get the collection subclass, so callers cast to
		// CollectionFieldHandler to add or remove values.
		return attribute.isMultivalued()
			? new CollectionFieldHandler(this, name)
			: new FieldHandler(this, name);
	}

	/**
	 * Returns access to the public method of the Java class with
	 * that name and those parameter class names.
	 * 
	 * @throws NoSuchMethodException
	 * If there is no such method
	 */
	public MethodHandler getMethod(String name, String[] parameterTypeNames)
		throws NoSuchMethodException {
		if (javaClass != null) {
			for (Method method : javaClass.getMethods()) {
				// Names are compared exactly, so a primitive and its wrapper differ: asking for
				// getPrimaryKey with "long" fails because that parameter is java.lang.Long. The
				// first public match, inherited methods included, wins.
				if (method.getName().equals(name) && Arrays.equals(parameterTypeNames,
					Arrays.stream(method.getParameterTypes()).map(Class::getName).toArray())) {
					return new MethodHandler(method);
				}
			}
		}
		// A classifier handler also ends here, since it has no Java methods.
		throw new NoSuchMethodException(name);
	}

	/** Tells whether the object holds fields of the classifier. */
	public boolean isInstance(Object object) {
		// Passes false so that asking never applies a stereotype to the element.
		return instance(object, false) != null;
	}

	/** Creates an instance of the classifier's definition. */
	public Object newInstance() {
		// Creates a free-standing EMF object of the classifier's generated EClass, as the tests do
		// for JoinColumn and Override values before adding them to a stereotype's list.
		return EcoreUtil.create(definition());
	}

	/**
	 * Returns the object holding the classifier's fields for the
	 * given object: for a stereotype, the element's application
	 * of it; else the object itself if it is an instance.
	 * 
	 * @param apply
	 * Whether a missing stereotype is applied first
	 */
	EObject instance(Object object, boolean apply) {
		// Stereotype values live on a separate application object, found by the stereotype's
		// qualified name such as Persistency::Column; every other case falls through to the plain
		// instance check below.
		if (classifier instanceof Stereotype && object instanceof Element) {
			Element element = (Element)object;
			String name = classifier.getQualifiedName();
			Stereotype stereotype = element.getAppliedStereotype(name);
			// Applies the stereotype only when asked, so reads leave the model unchanged while
			// alter and add make sure the application exists before writing.
			if (stereotype == null && apply) {
				stereotype = element.getApplicableStereotype(name);
				element.applyStereotype(stereotype);
			}
			// Null here means the element lacks the stereotype and nothing was applied.
			return stereotype == null ? null : element.getStereotypeApplication(stereotype);
		}
		// Covers profile data types and classes made by newInstance, as well as stereotype
		// applications passed in directly.
		return definition().isInstance(object) ? (EObject)object : null;
	}

	/** Returns the EClass defining the classifier. */
	private EClass definition() {
		// getDefinition yields the EClass only once the profile is defined; the cast assumes the
		// classifier sits directly in its profile.
		return (EClass)((Profile)classifier.getNearestPackage()).getDefinition(classifier);
	}
}
