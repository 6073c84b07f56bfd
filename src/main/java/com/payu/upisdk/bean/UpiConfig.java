package com.payu.upisdk.bean;

/**
 * The merchant's settings of a UPI payment: the payment's post data.
 */
public class UpiConfig {
    private final String payuPostData;

    public UpiConfig(String payuPostData) {
        this.payuPostData = payuPostData;
    }

    public String getPayuPostData() {
        return payuPostData;
    }
}
