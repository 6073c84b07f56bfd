/*
 * Opens a DatePickerDialog seeded with the date held in the fragment's calendar; the chosen date
 * goes to the listener passed in.
 */
package com.landelia.app.fragment;

import android.app.DatePickerDialog;
import android.view.View;

public final class DatePickerClickListener implements View.OnClickListener {
    public final DatePickerFragment fragment;
    public final DatePickerDialog.OnDateSetListener listener;

    public DatePickerClickListener(DatePickerFragment fragment, DatePickerDialog.OnDateSetListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        DatePickerFragment fragment = this.fragment;
        DatePickerDialog.OnDateSetListener listener = this.listener;
        // Fields 1, 2 and 5 are read in the order the dialog takes year, month and day, matching
        // the fields DateSetListener writes.
        new DatePickerDialog(fragment.requireActivity(), listener, fragment.calendar.get(1), fragment.calendar.get(2), fragment.calendar.get(5)).show();
    }
}
