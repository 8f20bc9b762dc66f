/*
 * Bit flags for what a run may do; handlers check them before building.
 */
package com.velmetia.obf.execution;

/** The rules a run applies, combined with {@code |}. */
public class RuleSet {

	/** Elements may be created. */
	public static final int CREATE = 1;

	/** Elements may be updated. */
	public static final int UPDATE = 2;

	/** The combined rules. */
	private final int rules;

	/** Creates instance of the combined rules. */
	public RuleSet(int rules) {
		this.rules = rules;
	}

	/** Tells whether the rule is included. */
	public boolean includes(int rule) {
		// Every bit of the rule must be set. With CREATE|UPDATE = 3, includes(CREATE) gives 3&1 =
		// 1, so true; with UPDATE alone it gives 2&1 = 0, so false.
		return (rules & rule) == rule;
	}
}
