/*
 * Stand-in for the PhonePe module that the UPI SDK loads by name at run time (a billing service
 * that cannot be had here). It answers every availability check through the SDK's handler: PhonePe
 * is not available on this device.
 */
package com.payu.phonepe;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public final class PhonePeWrapper {
    /** The events this module sends to the SDK. */
    interface Events {
        void onPaymentOptionInitialisationFailure(int errorCode, String description);
    }

    private final Events events;

    PhonePeWrapper(InvocationHandler handler) {
        events = (Events) Proxy.newProxyInstance(Events.class.getClassLoader(), new Class<?>[] {Events.class}, handler);
    }

    public void checkForPaymentAvailability(Context context, String paymentOptionHash, String merchantKey, String userCredentials) {
        events.onPaymentOptionInitialisationFailure(1001, "PhonePe is not available on this device");
    }
}
