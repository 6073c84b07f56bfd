/*
 * Carries the result of one availability check: which payment app was checked, whether it can be
 * used here, and a message. It is the argument of the callback's isPaymentOptionAvailable. The
 * flag defaults to false, so a result never marked available reads as unavailable.
 */
package com.payu.custombrowser.bean;

import com.payu.custombrowser.util.PaymentOption;

/**
 * The answer to an availability check: the payment option, whether it is available, and the
 * module's message.
 */
public class CustomBrowserResultData {
    private PaymentOption paymentOption;
    private boolean paymentOptionAvailable;
    private String errorMessage;

    public PaymentOption getPaymentOption() {
        return paymentOption;
    }

    public void setPaymentOption(PaymentOption paymentOption) {
        this.paymentOption = paymentOption;
    }

    public boolean isPaymentOptionAvailable() {
        return paymentOptionAvailable;
    }

    public void setPaymentOptionAvailable(boolean paymentOptionAvailable) {
        this.paymentOptionAvailable = paymentOptionAvailable;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
