package com.payu.base.models;

/**
 * A request for a payment option's logo, with the placeholder drawn until it is fetched.
 */
public class ImageParam {
    private final PaymentOption paymentOption;
    private final boolean isCard;
    private final int defaultResource;

    public ImageParam(PaymentOption paymentOption, boolean isCard, int defaultResource) {
        this.paymentOption = paymentOption;
        this.isCard = isCard;
        this.defaultResource = defaultResource;
    }

    public PaymentOption getPaymentOption() {
        return paymentOption;
    }

    public boolean isCard() {
        return isCard;
    }

    public int getDefaultResource() {
        return defaultResource;
    }
}
