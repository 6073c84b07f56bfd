/*
 * Holds the merchant's payment inputs: merchant key, transaction id, amount, and the payer's first
 * name, email and phone, plus an optional standing-instruction block. Each field starts null, and
 * each setter overwrites it without any check. The amount is kept as a String, so nothing here
 * parses or rounds it; it is passed on exactly as the caller wrote it.
 */
package com.payu.base.models;

/**
 * The merchant's payment: key, transaction id, amount, product and payer.
 */
public class PayUPaymentParams extends BaseModel {
    private String key;
    private String transactionId;
    private String amount;
    private String firstName;
    private String email;
    private String phone;
    /**
     * Stays null until setPayUSIParams is called; the beneficiary account of a standing
     * instruction is reached through it.
     */
    private PayUSIParams payUSIParams;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public PayUSIParams getPayUSIParams() {
        return payUSIParams;
    }

    public void setPayUSIParams(PayUSIParams payUSIParams) {
        this.payUSIParams = payUSIParams;
    }
}
