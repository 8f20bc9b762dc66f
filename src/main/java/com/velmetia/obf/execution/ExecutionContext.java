package com.velmetia.obf.execution;

/** Context of one run of the strategies, passed through to them. */
public class ExecutionContext {
}
