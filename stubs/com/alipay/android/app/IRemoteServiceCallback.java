package com.alipay.android.app;

/**
 * Stand-in for the Alipay app's callback interface: the library only registers and unregisters
 * it, so it has no members.
 */
public interface IRemoteServiceCallback {
}
