package com.payu.upisdk.wrapper;

import android.content.Context;

/**
 * The base of the payment SDK's payment-option wrappers (UPI, Google Pay, PhonePe, Samsung Pay):
 * the merchant's callback in merchantCallback and the availability check checkAvailability, which
 * a wrapper with a check of its own overrides.
 */
public class PaymentOptionWrapper {
    public Object merchantCallback;

    // The kind of wrapper, which nothing here tells apart
    public PaymentOptionWrapper(int kind) {
    }

    /** Checks whether the payment option is available; the answer goes to the callback in merchantCallback. */
    public void checkAvailability(Context context, String paymentOptionHash, String merchantKey, String userCredentials) {
    }
}
