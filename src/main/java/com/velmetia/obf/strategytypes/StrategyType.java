package com.velmetia.obf.strategytypes;

/** Marks a strategy that a mapped method stands for. */
public interface StrategyType {
}
