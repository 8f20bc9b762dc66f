package com.velmetia.persistency.profile;

/** Problems reported while building Persistency profile elements. */
public enum ProfileProblem {

	/**
	 * An override names no attribute of its context; arguments:
	 * the target name and the context's qualified name.
	 */
	UNDEFINED_OVERRIDE_TARGET
}
