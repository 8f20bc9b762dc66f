package com.velmetia.obf.methodstrategies;

import com.velmetia.obf.strategytypes.StrategyType;

/** Strategy type of the method telling whether a property is composed. */
public class ComposedPropertyStrategy implements StrategyType {
}
