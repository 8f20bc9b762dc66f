package com.velmetia.obf.methodstrategies;

import com.velmetia.obf.strategytypes.StrategyType;

/** Strategy type of the method giving a primary key attribute. */
public class PrimaryKeyValueStrategy implements StrategyType {
}
