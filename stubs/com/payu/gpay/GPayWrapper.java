/*
 * Stand-in for the Google Pay module that the UPI SDK loads by name at run time (a billing service
 * that cannot be had here). It answers every availability check through the SDK's handler: Google Pay
 * is not available on this device.
 */
package com.payu.gpay;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public final class GPayWrapper {
    /** The events this module sends to the SDK. */
    interface Events {
        void onPaymentInitialisationFailure(int errorCode, String description);
    }

    private final Events events;

    GPayWrapper(InvocationHandler handler) {
        events = (Events) Proxy.newProxyInstance(Events.class.getClassLoader(), new Class<?>[] {Events.class}, handler);
    }

    public void checkForPaymentAvailability(Context context, String paymentOptionHash, String merchantKey, String userCredentials) {
        events.onPaymentInitialisationFailure(1001, "Google Pay is not available on this device");
    }
}
