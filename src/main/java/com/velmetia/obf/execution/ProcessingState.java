/*
 * Carries a run's ErrorReporter to the handlers, which pass it to readString so that problems with
 * field values land in that reporter.
 */
package com.velmetia.obf.execution;

import com.velmetia.obf.reporting.ErrorReporter;

/** State of a run, giving the reporter its problems go to. */
public class ProcessingState {

	/** Reporter of the run. */
	private final ErrorReporter reporter;

	/** Creates instance reporting to the reporter. */
	public ProcessingState(ErrorReporter reporter) {
		this.reporter = reporter;
	}

	/** Returns the reporter of the run. */
	public ErrorReporter getReporter() {
		return reporter;
	}
}
