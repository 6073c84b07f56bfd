package com.payu.upisdk.callbacks;

import com.payu.upisdk.PaymentOption;

/**
 * The merchant's callback of the UPI SDK.
 */
public interface PayUUPICallback {

    void onPaymentSuccess(String payuResponse, String merchantResponse);

    void onPaymentFailure(String payuResponse, String merchantResponse);

    /** Whether a payment app can be used on this device. */
    void isPaymentOptionAvailable(boolean isAvailable, PaymentOption paymentOption);

    /** The same, by the app's payment name. */
    void isPaymentOptionAvailable(boolean isAvailable, String paymentName);

    void onUpiErrorReceived(int code, String errorMessage);

    void onBackApprove();

    void onBackDismiss();

    void onPaymentTerminate();
}
