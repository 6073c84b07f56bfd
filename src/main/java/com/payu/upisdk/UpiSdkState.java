package com.payu.upisdk;

import com.payu.upisdk.wrapper.PaymentOptionWrapper;
import com.payu.upisdk.callbacks.PayUUPICallback;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The UPI SDK's process-wide state: the merchant's callback, the payment names found available
 * and the wrapper of the payment option in use.
 */
public enum UpiSdkState {
    SINGLETON;

    public PayUUPICallback payUUpiCallback;
    public final Set<String> availablePaymentOptions = new CopyOnWriteArraySet<>();
    public PaymentOptionWrapper paymentOptionWrapper;
}
