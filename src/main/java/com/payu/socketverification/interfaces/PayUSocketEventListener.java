package com.payu.socketverification.interfaces;

/**
 * Receives the socket verification's errors and its cancellation.
 */
public interface PayUSocketEventListener {
    void errorReceived(int errorCode, String errorMessage);

    void transactionCancelled();
}
