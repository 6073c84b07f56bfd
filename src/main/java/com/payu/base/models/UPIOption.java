package com.payu.base.models;

/**
 * UPI, paid from the payer's virtual payment address.
 */
public class UPIOption extends PaymentOption {
    private String vpa;

    public String getVpa() {
        return vpa;
    }

    public void setVpa(String vpa) {
        this.vpa = vpa;
    }
}
