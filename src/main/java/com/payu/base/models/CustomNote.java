package com.payu.base.models;

import java.util.ArrayList;

/**
 * A merchant's note shown on the screens of the given payment types.
 */
public class CustomNote extends BaseModel {
    private String custom_note;
    private ArrayList<PaymentType> custom_note_category;

    public CustomNote(String custom_note, ArrayList<PaymentType> custom_note_category) {
        this.custom_note = custom_note;
        this.custom_note_category = custom_note_category;
    }

    public String getCustom_note() {
        return custom_note;
    }

    public ArrayList<PaymentType> getCustom_note_category() {
        return custom_note_category;
    }
}
