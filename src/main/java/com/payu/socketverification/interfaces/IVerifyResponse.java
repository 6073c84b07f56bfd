package com.payu.socketverification.interfaces;

/**
 * Receives the final status of a UPI payment.
 */
public interface IVerifyResponse {
    void getVerifyResponse(boolean isVerified, String response);
}
