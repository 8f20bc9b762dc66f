/*
 * Turns a class name into a ClassHandler: plain names go to the Java class loader, and names of
 * the form Profile::Classifier go to a profile loaded from the class path. The singleton holds one
 * resource set that caches every loaded profile, so repeated lookups return the same profile and
 * classifier objects.
 */
package com.velmetia.features;

import java.net.URL;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Profile;
import org.eclipse.uml2.uml.resources.util.UMLResourcesUtil;

/**
 * Reflection based access to Java classes and to the
 * classifiers of the UML profiles on the class path.
 */
public final class FeatureAccessModule {

	/** The shared instance. */
	private static final FeatureAccessModule INSTANCE = new FeatureAccessModule();

	/** Resource set keeping the loaded profiles. */
	private final ResourceSet resourceSet = UMLResourcesUtil.init(new ResourceSetImpl());

	/** Returns the shared instance. */
	public static FeatureAccessModule getInstance() {
		return INSTANCE;
	}

	/**
	 * Loads the profile {@code /<name>.profile.uml} from the
	 * class path, once, and defines it if it is not defined.
	 * 
	 * @throws ClassNotFoundException
	 * If there is no such profile resource
	 */
	public Profile getProfile(String name) throws ClassNotFoundException {
		// The leading slash makes the path absolute on the class path, so the name Persistency
		// looks for /Persistency.profile.uml at its root.
		URL url = getClass().getResource("/" + name + ".profile.uml");
		if (url == null) {
			throw new ClassNotFoundException(name);
		}
		// Passing true loads the resource on first use; later calls find it already in the
		// resource set and reuse it.
		Resource resource = resourceSet.getResource(URI.createURI(url.toString()), true);
		// Assumes the profile is the first root object of the file.
		Profile profile = (Profile)resource.getContents().get(0);
		// Defining generates the Ecore definitions that ClassHandler.definition() and stereotype
		// applications need; the check avoids defining again on every lookup.
		if (!profile.isDefined()) {
			profile.define();
		}
		return profile;
	}

	/**
	 * Returns access to the named class: {@code Profile::Classifier}
	 * names a classifier of a profile, any other name a Java class.
	 * 
	 * @throws ClassNotFoundException
	 * If there is no such class
	 */
	public ClassHandler getClassHandler(String name) throws ClassNotFoundException {
		// Example: Persistency::Column splits at index 11 into the profile Persistency and the
		// member Column.
		int separator = name.indexOf("::");
		if (separator < 0) {
			// Class.forName throws ClassNotFoundException itself when the class is missing.
			return new ClassHandler(Class.forName(name));
		}
		NamedElement member = getProfile(name.substring(0, separator))
			.getOwnedMember(name.substring(separator + 2));
		// A missing member gives null and fails this check, as does a member that is not a
		// classifier.
		if (!(member instanceof Classifier)) {
			throw new ClassNotFoundException(name);
		}
		return new ClassHandler((Classifier)member);
	}
}
