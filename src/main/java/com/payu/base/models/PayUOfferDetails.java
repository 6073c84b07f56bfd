package com.payu.base.models;

import java.util.ArrayList;

/**
 * An offer of the merchant: its title and the codes of the banks it holds for.
 */
public class PayUOfferDetails extends BaseModel {
    private String title;
    private ArrayList<String> bankCodes = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<String> getBankCodes() {
        return bankCodes;
    }

    public void setBankCodes(ArrayList<String> bankCodes) {
        this.bankCodes = bankCodes;
    }
}
