package com.payu.socketverification.interfaces;

/**
 * Receives the reply to a request of the socket verification (null when none came), or its
 * cancellation.
 */
public interface PayuNetworkAsyncTaskInterface {
    void onPayuNetworkAsyncTaskResponse(String response, String tag);

    void onTranscationCancelled();
}
