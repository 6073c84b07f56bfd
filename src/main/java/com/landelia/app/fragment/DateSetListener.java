/*
 * Receives the date picked in the dialog, stores it in the fragment's calendar, marks a date as
 * chosen and shows it in the fragment's date text as dd-MM-yyyy.
 */
package com.landelia.app.fragment;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final DatePickerFragment owner;

    public DateSetListener(DatePickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        DatePickerFragment datePickerFragment = this.owner;
        datePickerFragment.calendar.set(1, year);
        // DatePicker reports a zero-based month, stored unchanged; the MM pattern prints it
        // one-based, so month 0 shows as "01".
        datePickerFragment.calendar.set(2, month);
        datePickerFragment.calendar.set(5, dayOfMonth);
        datePickerFragment.isDateSelected = Boolean.TRUE;
        // Locale.US keeps the formatted digits the same whatever the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        TextView textView = datePickerFragment.dateText;
        textView.setText(simpleDateFormat.format(datePickerFragment.calendar.getTime()));
    }
}
