/*
 * Registers a name without any handler, for lists where only the name matters, such as the entry a
 * test puts in its list in advance.
 */
package com.velmetia.obf.strategy;

/** Registers a class by its name only. */
public class StrategyNameHolder implements StrategyContract {

	/** Qualified name of the class. */
	private final String name;

	/** Creates instance registering the named class. */
	public StrategyNameHolder(String name) {
		this.name = name;
	}

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return name;
	}
}
