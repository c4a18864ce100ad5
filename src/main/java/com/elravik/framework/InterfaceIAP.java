package com.elravik.framework;

import java.util.Hashtable;

/**
 * A payment plugin. It reports each payment's result through NativeInvoker.onPayResult.
 * The engine creates it with a (Context) constructor when the configuration names it.
 */
public interface InterfaceIAP {
    /** Starts the payment of the product the engine describes. */
    void payForProduct(Hashtable<String, String> productInfo);
}
