/*
 * One shared reporter collects every report as a line of text, in order. Nothing shown clears it,
 * so entries from earlier runs remain and tests read the last one.
 */
package com.velmetia.obf.reporting;

import com.velmetia.obf.errors.ErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Collects the problems and exceptions reported, one line each. */
public class ErrorReporter {

	/** The shared instance. */
	private static final ErrorReporter INSTANCE = new ErrorReporter();

	/** The reports, in order. */
	private final List<String> reports = new ArrayList<String>();

	/** Returns the shared instance. */
	public static ErrorReporter getInstance() {
		return INSTANCE;
	}

	/** Reports a problem with its arguments. */
	public void reportProblem(Enum<?> problem, Object[] arguments) {
		// Example: NOT_A_STRING with the arguments name and 5 gives NOT_A_STRING [name, 5].
		reports.add(problem + " " + Arrays.toString(arguments));
	}

	/** Reports an exception under the code. */
	public void reportException(ErrorCode code, Exception exception) {
		reports.add(code + " " + exception);
	}

	/** Returns the reports, in order. */
	public List<String> getReports() {
		// Returns the live list, so a reference held by a caller sees later reports.
		return reports;
	}
}
