/*
 * Groups the options of one payment type under a display name; the name and type start null and
 * are filled by their setters.
 */
package com.payu.base.models;

import java.util.ArrayList;

/**
 * A payment mode of the checkout (cards, net banking, a wallet...) with its options.
 */
public class PaymentMode extends BaseModel {
    private String name;
    private PaymentType type;
    /**
     * Starts as an empty list, not null; the getter returns this live list, so adding to it
     * changes the mode itself.
     */
    private ArrayList<PaymentOption> optionDetail = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PaymentType getType() {
        return type;
    }

    public void setType(PaymentType type) {
        this.type = type;
    }

    public ArrayList<PaymentOption> getOptionDetail() {
        return optionDetail;
    }

    public void setOptionDetail(ArrayList<PaymentOption> optionDetail) {
        this.optionDetail = optionDetail;
    }
}
