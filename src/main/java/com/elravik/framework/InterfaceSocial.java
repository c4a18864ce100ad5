package com.elravik.framework;

/**
 * A social plugin. It reports its results through NativeInvoker.onSocialResult.
 * The engine creates it with a (Context) constructor when the configuration names it.
 */
public interface InterfaceSocial {
}
