package com.elravik.framework;

/**
 * A payment plugin. It reports each payment's result through NativeInvoker.onPayResult.
 * The engine creates it with a (Context) constructor when the configuration names it.
 */
public interface InterfaceIAP {
}
