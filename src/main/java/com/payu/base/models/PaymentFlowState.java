package com.payu.base.models;

/**
 * Where a payment stands: the state its screen asks for.
 */
public class PaymentFlowState extends BaseModel {
    private PaymentState paymentState;

    public PaymentState getPaymentState() {
        return paymentState;
    }

    public void setPaymentState(PaymentState paymentState) {
        this.paymentState = paymentState;
    }
}
