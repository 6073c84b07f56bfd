/*
 * Carries the payer's card details through plain getters and setters with no checks. Unset strings
 * are null and shouldSaveCard starts as false. EMIOption extends this class, so an EMI payment
 * carries these card fields too.
 */
package com.payu.base.models;

/**
 * A card to pay with: a new one with its expiry, CVV and name, or a saved one by its masked
 * number.
 */
public class CardOption extends PaymentOption {
    private String cardNumber;
    private String expiryMonth;
    private String expiryYear;
    /**
     * Kept as text, so leading zeros in values such as an expiry month of "07" survive.
     */
    private String cvv;
    private String nameOnCard;
    private boolean shouldSaveCard;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    /**
     * Reads false until setShouldSaveCard(true) is called.
     */
    public boolean getShouldSaveCard() {
        return shouldSaveCard;
    }

    public void setShouldSaveCard(boolean shouldSaveCard) {
        this.shouldSaveCard = shouldSaveCard;
    }
}
