package com.payu.base.models;

import java.util.ArrayList;

/**
 * The merchant's settings of the checkout: its custom notes.
 */
public class BaseConfig extends BaseModel {
    private ArrayList<CustomNote> customNoteDetails;

    public ArrayList<CustomNote> getCustomNoteDetails() {
        return customNoteDetails;
    }

    public void setCustomNoteDetails(ArrayList<CustomNote> customNoteDetails) {
        this.customNoteDetails = customNoteDetails;
    }
}
