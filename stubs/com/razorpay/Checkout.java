/*
 * Stand-in for Razorpay Checkout, a billing service this build cannot reach. Opening the checkout
 * takes no payment: the activity, which must be the PaymentResultListener, hears on the main
 * thread that the payment was cancelled. What the checkout answers is the one replaceable part.
 */
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {

    public static final int PAYMENT_CANCELED = 0;

    /** How the checkout answers a payment request. */
    public interface Answer {
        void answer(Activity activity, String keyId, JSONObject options, PaymentResultListener listener);
    }

    /** The stand-in's answer: no payment is made. */
    public static final Answer UNPAID = (activity, keyId, options, listener) ->
            listener.onPaymentError(PAYMENT_CANCELED, "{\"error\":{\"code\":\"BAD_REQUEST_ERROR\",\"description\":\"Payment processing cancelled by user\"}}");

    public static Answer answer = UNPAID;

    private String keyId;

    public static void preload(Context context) {
    }

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    public void setImage(int drawableId) {
    }

    public void open(final Activity activity, final JSONObject options) {
        final Answer current = answer;
        new Handler(Looper.getMainLooper()).post(() -> current.answer(activity, keyId, options, (PaymentResultListener) activity));
    }
}
