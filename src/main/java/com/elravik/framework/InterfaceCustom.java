package com.elravik.framework;

/**
 * A plugin of the channel's own kind. It reports its results through NativeInvoker.onCustomResult.
 * The engine creates it with a (Context) constructor when the configuration names it.
 */
public interface InterfaceCustom {
}
