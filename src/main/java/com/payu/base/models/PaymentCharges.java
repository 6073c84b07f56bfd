package com.payu.base.models;

/**
 * The amount of a payment with the charges on top: the convenience fee and its GST.
 */
public class PaymentCharges extends BaseModel {
    private final String amount;
    private final Double additionalCharge;
    private final Double gst;

    public PaymentCharges(String amount, Double additionalCharge, Double gst) {
        this.amount = amount;
        this.additionalCharge = additionalCharge;
        this.gst = gst;
    }

    public String getAmount() {
        return amount;
    }

    public Double getAdditionalCharge() {
        return additionalCharge;
    }

    public Double getGst() {
        return gst;
    }
}
