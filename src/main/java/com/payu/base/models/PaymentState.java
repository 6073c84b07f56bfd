package com.payu.base.models;

/**
 * What a payment screen asks for: the full card details, a mobile number or a VPA.
 */
public enum PaymentState {
    FULL_CARD_DETAILS,
    MOBILE_NUMBER,
    VPA
}
