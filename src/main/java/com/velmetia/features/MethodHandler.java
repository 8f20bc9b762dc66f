/*
 * Wraps a public Java method found by ClassHandler.getMethod and names the handler after that
 * method.
 */
package com.velmetia.features;

import java.lang.reflect.Method;

/** Reflection access to a method of a Java class. */
public class MethodHandler extends FeatureHandler {

	/** The method. */
	private final Method method;

	/** Creates access to the method. */
	MethodHandler(Method method) {
		super(method.getName());
		this.method = method;
	}
}
