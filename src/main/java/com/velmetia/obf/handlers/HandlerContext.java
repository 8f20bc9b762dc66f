package com.velmetia.obf.handlers;

/** Context given to a strategy creating a handler, passed through to it. */
public class HandlerContext {
}
