package com.airbnb.lottie.model.animatable;

import android.content.Context;

/**
 * The base of the payment SDK's payment-option wrappers (UPI, Google Pay, PhonePe, Samsung Pay):
 * the merchant's callback in b_3 and the availability check e, which a wrapper with a check of its
 * own overrides.
 */
public class l {
    public Object b_3;

    // The kind of wrapper, which nothing here tells apart
    public l(int kind) {
    }

    /** Checks whether the payment option is available; the answer goes to the callback in b_3. */
    public void e(Context context, String paymentOptionHash, String merchantKey, String userCredentials) {
    }
}
