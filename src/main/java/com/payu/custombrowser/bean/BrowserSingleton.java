/*
 * Holds the custom browser's process-wide state in a single enum constant: the merchant's callback
 * and the set of payment apps found available. setPaymentOption adds an app to the set and
 * removePaymentOption takes it out; because this is a set, adding the same app twice leaves one
 * entry.
 */
package com.payu.custombrowser.bean;

import com.payu.custombrowser.PayUCustomBrowserCallback;
import com.payu.custombrowser.util.PaymentOption;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The custom browser's process-wide state: the merchant's callback and the payment options found
 * available.
 */
public enum BrowserSingleton {
    SINGLETON;

    private PayUCustomBrowserCallback payuCustomBrowserCallback;
    /**
     * A copy-on-write set lets one thread iterate while another adds or removes; each iterator
     * sees a snapshot taken when it was created.
     */
    public final Set<PaymentOption> availablePaymentOptions = new CopyOnWriteArraySet<>();

    public PayUCustomBrowserCallback getPayuCustomBrowserCallback() {
        return payuCustomBrowserCallback;
    }

    public void setPayuCustomBrowserCallback(PayUCustomBrowserCallback payuCustomBrowserCallback) {
        this.payuCustomBrowserCallback = payuCustomBrowserCallback;
    }

    public void setPaymentOption(PaymentOption paymentOption) {
        availablePaymentOptions.add(paymentOption);
    }

    public void removePaymentOption(PaymentOption paymentOption) {
        availablePaymentOptions.remove(paymentOption);
    }
}
