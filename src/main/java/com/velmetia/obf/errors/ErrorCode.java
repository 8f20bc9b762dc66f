package com.velmetia.obf.errors;

/** Codes of the errors the framework reports. */
public enum ErrorCode {

	/** A class or member could not be accessed by reflection. */
	REFLECTION_FAILURE,

	/** A field value read as a string holds none. */
	NOT_A_STRING
}
