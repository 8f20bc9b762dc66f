/*
 * Base of strategies, each named by what it builds: a profile classifier such as
 * Persistency::Column, or a profile name. Subclasses create their handlers as inner classes, which
 * call getName and getFeatureAccessModule on the enclosing strategy. createHandler returns Object,
 * so callers cast the result to AbstractStrategyHandler.
 */
package com.velmetia.obf.strategy;

import com.velmetia.features.ClassHandler;
import com.velmetia.features.FeatureAccessModule;
import com.velmetia.obf.execution.ExecutionContext;
import com.velmetia.obf.handlers.HandlerContext;

/** Base of the strategies creating the handlers that build a class. */
public abstract class AbstractStrategy implements StrategyContract {

	/** Qualified name of the class built. */
	private final String name;

	/** Whether the class built is abstract. */
	private final boolean abstractClass;

	/** Initializes the strategy building the named class. */
	protected AbstractStrategy(String name, boolean abstractClass) {
		this.name = name;
		this.abstractClass = abstractClass;
	}

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return name;
	}

	/** Tells whether the class built is abstract. */
	public boolean isAbstract() {
		return abstractClass;
	}

	/** Returns the reflection access module. */
	public FeatureAccessModule getFeatureAccessModule() {
		// Always the shared module, so every strategy sees the same loaded profiles.
		return FeatureAccessModule.getInstance();
	}

	/**
	 * Creates the handler building one element.
	 * 
	 * @param classHandler
	 * Reflection access to the class built
	 */
	public abstract Object createHandler(
		ClassHandler classHandler,
		HandlerContext handlerContext,
		ExecutionContext executionContext);
}
