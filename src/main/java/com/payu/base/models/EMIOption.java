package com.payu.base.models;

/**
 * A card EMI plan: its tenure in months, interest and monthly amount; cardless plans need the
 * payer's phone number.
 */
public class EMIOption extends CardOption {
    private int months;
    private double interestRate;
    private double emiAmount;
    private String phoneNumber;

    public int getMonths() {
        return months;
    }

    public void setMonths(int months) {
        this.months = months;
    }

    public double getInterestRate() {
        return interestRate;
    }

    public void setInterestRate(double interestRate) {
        this.interestRate = interestRate;
    }

    public double getEmiAmount() {
        return emiAmount;
    }

    public void setEmiAmount(double emiAmount) {
        this.emiAmount = emiAmount;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
