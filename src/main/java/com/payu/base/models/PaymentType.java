package com.payu.base.models;

/**
 * The kinds of payment the checkout offers.
 */
public enum PaymentType {
    CARD,
    SODEXO,
    STORED_CARD,
    NB,
    UPI,
    WALLET,
    EMI
}
