/*
 * Describes one way to pay within a mode: its type, a disabled flag, its charges, card BIN info
 * and a free-form map of extra data. UPIOption and WalletOption extend it with the payer's VPA or
 * phone number.
 */
package com.payu.base.models;

import java.util.HashMap;

/**
 * One way to pay within a payment mode (a bank, a wallet, a card) with its charges.
 */
public class PaymentOption extends BaseModel {
    /**
     * Defaults to an empty string rather than null, so it can be shown or compared before it is
     * set.
     */
    private String bankName = "";
    private PaymentType paymentType;
    private boolean disabled;
    /**
     * Boxed, so these stay null until set; unboxing an unset value into a double throws
     * NullPointerException.
     */
    private Double additionalCharge;
    private Double gst;
    private CardBinInfo cardBinInfo;
    /**
     * Starts as an empty map; the getter returns this live map, so entries a caller puts land in
     * the option itself.
     */
    private HashMap<String, Object> optionData = new HashMap<>();

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public Double getAdditionalCharge() {
        return additionalCharge;
    }

    public void setAdditionalCharge(Double additionalCharge) {
        this.additionalCharge = additionalCharge;
    }

    public Double getGst() {
        return gst;
    }

    public void setGst(Double gst) {
        this.gst = gst;
    }

    public CardBinInfo getCardBinInfo() {
        return cardBinInfo;
    }

    public void setCardBinInfo(CardBinInfo cardBinInfo) {
        this.cardBinInfo = cardBinInfo;
    }

    public HashMap<String, Object> getOptionData() {
        return optionData;
    }

    public void setOptionData(HashMap<String, Object> optionData) {
        this.optionData = optionData;
    }
}
