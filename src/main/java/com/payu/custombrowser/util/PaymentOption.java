package com.payu.custombrowser.util;

/**
 * The payment apps whose availability the custom browser checks.
 */
public enum PaymentOption {
    PHONEPE,
    SAMSUNGPAY,
    TEZ
}
