package com.elravik.framework;

/**
 * A push plugin. It reports its results through NativeInvoker.onPushResult.
 * The engine creates it with a (Context) constructor when the configuration names it.
 */
public interface InterfacePush {
}
