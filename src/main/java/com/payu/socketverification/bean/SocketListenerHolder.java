package com.payu.socketverification.bean;

import com.payu.socketverification.interfaces.PayUSocketEventListener;

/**
 * Holds the listener of the socket verification's errors and cancellation.
 */
public enum SocketListenerHolder {
    SINGLETON;

    public PayUSocketEventListener listener;
}
