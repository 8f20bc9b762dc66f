/*
 * Holds the field values that a handler or a reference receives, and the element it stands for
 * once built. handlesField filters what setFieldValue stores, and readString turns a stored value
 * into text, reporting what it cannot convert.
 */
package com.velmetia.obf.strategy;

import com.velmetia.obf.errors.ErrorCode;
import com.velmetia.obf.execution.ExecutionContext;
import com.velmetia.obf.execution.ValueHolder;
import com.velmetia.obf.reporting.ErrorReporter;
import com.velmetia.obf.values.NamedValue;

import java.util.LinkedHashMap;
import java.util.Map;

/** Handle of an element: its field values and the element bound to it. */
public class ElementHandle {

	/** Key of the name field. */
	public static final String NAME_KEY = "name";

	/** The field values, in the order set. */
	private final Map<String, Object> fieldValues = new LinkedHashMap<String, Object>();

	/** The bound element. */
	private Object element;

	/** Returns the field values, in the order set. */
	public Map<String, Object> getFieldValues() {
		return fieldValues;
	}

	/** Stores the value of the field, if the field is handled. */
	public void setFieldValue(String fieldName, Object value) {
		if (handlesField(fieldName)) {
			// Fields that are not handled are dropped silently; a repeated name replaces the value
			// but keeps its first position in the order.
			fieldValues.put(fieldName, value);
		}
	}

	/** Tells whether the field is handled: every field is. */
	public boolean handlesField(String fieldName) {
		// The base accepts every field, which lets plain handles carry just a name as references.
		return true;
	}

	/** Binds the element to this handle. */
	public void bind(Object element) {
		this.element = element;
	}

	/** Returns the bound element. */
	public Object getElement() {
		return element;
	}

	/**
	 * Reads the field as a string, from a named value or a
	 * string, held or not; anything else is reported.
	 * 
	 * @return
	 * The string, or null
	 */
	public String readString(String key, ExecutionContext executionContext, ErrorReporter reporter) {
		Object value = fieldValues.get(key);
		// Unwraps first, so a held named value or string is read the same way as a bare one.
		if (value instanceof ValueHolder) {
			value = ((ValueHolder)value).getValue();
		}
		if (value instanceof NamedValue) {
			return ((NamedValue)value).getText();
		}
		if (value instanceof String) {
			return (String)value;
		}
		// A missing key also ends here and is reported with null as its value; the reporter must
		// be non-null on this path.
		reporter.reportProblem(ErrorCode.NOT_A_STRING, new Object[] { key, value });
		return null;
	}
}
