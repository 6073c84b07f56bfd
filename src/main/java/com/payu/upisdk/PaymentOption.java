package com.payu.upisdk;

/**
 * The payment apps of the UPI SDK, by the payment names the custom browser knows them by.
 */
public enum PaymentOption {
    TEZ("Tez"),
    PHONEPE("PPINTENT"),
    SAMSUNGPAY("SAMPAY");

    private final String paymentName;

    PaymentOption(String paymentName) {
        this.paymentName = paymentName;
    }

    public String getPaymentName() {
        return paymentName;
    }

    @Override
    public String toString() {
        return paymentName;
    }
}
