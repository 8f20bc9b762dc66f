package com.velmetia.obf.strategy;

/** A strategy registered for the class it builds. */
public interface StrategyContract {

	/** Returns the qualified name of the class built. */
	String getName();
}
