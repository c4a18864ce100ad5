package com.elravik.framework;

/**
 * A share plugin. It reports its results through NativeInvoker.onShareResult.
 * The engine creates it with a (Context) constructor when the configuration names it.
 */
public interface InterfaceShare {
}
