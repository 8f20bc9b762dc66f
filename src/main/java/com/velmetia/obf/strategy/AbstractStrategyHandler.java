/*
 * Template for handlers: subclasses name the fields they accept and implement execute, while
 * handle runs execute and binds whatever it returns. The ClassHandler given at creation is the
 * class the handler writes through, and it may be null when no classifier is built.
 */
package com.velmetia.obf.strategy;

import com.velmetia.features.ClassHandler;
import com.velmetia.obf.execution.ExecutionContext;
import com.velmetia.obf.execution.ProcessingState;
import com.velmetia.obf.execution.RuleSet;

/** Base of the handlers building one element from their field values. */
public abstract class AbstractStrategyHandler extends ElementHandle {

	/** Reflection access to the class built. */
	private final ClassHandler modelClass;

	/** Creates instance building the class. */
	protected AbstractStrategyHandler(ClassHandler modelClass) {
		this.modelClass = modelClass;
	}

	/** Returns reflection access to the class built. */
	protected ClassHandler getModelClass() {
		return modelClass;
	}

	/** {@inheritDoc} */
	@Override
	public abstract boolean handlesField(String fieldName);

	/**
	 * Builds the element from the field values.
	 * 
	 * @return
	 * The element built, or null
	 */
	protected abstract Object execute(
		ExecutionContext executionContext,
		RuleSet ruleSet,
		ProcessingState state)
		throws Exception;

	/**
	 * Builds the element and binds this handle to it.
	 * 
	 * @return
	 * The element built, or null
	 */
	public Object handle(
		ExecutionContext executionContext,
		RuleSet ruleSet,
		ProcessingState state)
		throws Exception {
		Object result = execute(executionContext, ruleSet, state);
		// Binds even a null result, so a run that builds nothing clears any element bound earlier.
		bind(result);
		return result;
	}
}
