package com.payu.base.models;

/**
 * A wallet, paid from the account of the payer's phone number.
 */
public class WalletOption extends PaymentOption {
    private String phoneNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
