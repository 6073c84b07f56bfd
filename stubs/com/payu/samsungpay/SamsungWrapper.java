/*
 * Stand-in for the Samsung Pay module that the UPI SDK loads by name at run time (a billing
 * service that cannot be had here). It answers every availability check through the SDK's
 * handler: Samsung Pay is not available on this device.
 */
package com.payu.samsungpay;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public final class SamsungWrapper {
    /** The events this module sends to the SDK. */
    interface Events {
        void onSamsungPayInitialisationFailure(int errorCode, String description);
    }

    private final Events events;

    SamsungWrapper(InvocationHandler handler) {
        events = (Events) Proxy.newProxyInstance(Events.class.getClassLoader(), new Class<?>[] {Events.class}, handler);
    }

    public void checkSamsungPayAvailability(String paymentOptionHash, String merchantKey, String userCredentials, Context context) {
        events.onSamsungPayInitialisationFailure(1001, "Samsung Pay is not available on this device");
    }
}
