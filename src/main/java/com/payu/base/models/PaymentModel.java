/*
 * Pairs the payment option the payer chose with the flow state that says what the next screen asks
 * for. It can be created empty and filled through setters, or created with both values at once;
 * neither path checks for null.
 */
package com.payu.base.models;

/**
 * A payment to make: the chosen option and the flow it is in.
 */
public class PaymentModel extends BaseModel {
    private PaymentOption paymentOption;
    private PaymentFlowState paymentFlowState;

    public PaymentModel() {
    }

    public PaymentModel(PaymentOption paymentOption, PaymentFlowState paymentFlowState) {
        this.paymentOption = paymentOption;
        this.paymentFlowState = paymentFlowState;
    }

    public PaymentOption getPaymentOption() {
        return paymentOption;
    }

    public void setPaymentOption(PaymentOption paymentOption) {
        this.paymentOption = paymentOption;
    }

    public PaymentFlowState getPaymentFlowState() {
        return paymentFlowState;
    }

    public void setPaymentFlowState(PaymentFlowState paymentFlowState) {
        this.paymentFlowState = paymentFlowState;
    }
}
