/*
 * Part of the stand-in for Razorpay Checkout, a billing service this build cannot reach.
 */
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentID);

    void onPaymentError(int code, String response);
}
