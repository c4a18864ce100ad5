package com.elravik.framework;

/**
 * A screen recording plugin. It reports its results through NativeInvoker.onRECResult.
 * The engine creates it with a (Context) constructor when the configuration names it.
 */
public interface InterfaceREC {
}
