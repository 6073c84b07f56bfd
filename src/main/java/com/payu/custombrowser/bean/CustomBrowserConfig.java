package com.payu.custombrowser.bean;

/**
 * The merchant's settings of a custom browser payment: the payment's post data.
 */
public class CustomBrowserConfig {
    private final String payuPostData;

    public CustomBrowserConfig(String payuPostData) {
        this.payuPostData = payuPostData;
    }

    public String getPayuPostData() {
        return payuPostData;
    }
}
