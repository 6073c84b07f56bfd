/*
 * Stand-in for the UPI SDK module that the custom browser loads by name at run time (a billing
 * service that cannot be had here). It answers through the custom browser's handler: no UPI app
 * is available on this device, and a payment after a VPA check is not made.
 */
package com.payu.upisdk;

import android.content.Context;

import com.payu.upisdk.callbacks.PayUUPICallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public final class UpiWrapper {
    private final PayUUPICallback events;

    UpiWrapper(InvocationHandler handler) {
        events = (PayUUPICallback) Proxy.newProxyInstance(PayUUPICallback.class.getClassLoader(), new Class<?>[] {PayUUPICallback.class}, handler);
    }

    public void checkForPaymentAvailability(Context context, String key, String txnId, String merchantId, String paymentType) {
        events.isPaymentOptionAvailable(false, paymentType);
    }

    public void verifyVpa(String hash) {
        events.onPaymentFailure("{\"status\":\"failure\",\"error_Message\":\"No UPI app can pay on this device\"}", null);
    }
}
