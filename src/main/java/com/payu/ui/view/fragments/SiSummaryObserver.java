/*
 * An observer that writes a non-empty summary string into the options fragment's siSummaryTitle
 * and makes that view visible.
 */
package com.payu.ui.view.fragments;

import android.view.View;

import androidx.lifecycle.Observer;

/**
 * Shows the standing-instruction summary of the checkout's options screen in its title.
 */
public final class SiSummaryObserver implements Observer<String> {
    private final PaymentOptionsFragment fragment;

    public SiSummaryObserver(PaymentOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(String summary) {
        // A null or empty summary, or a missing title view, changes nothing. The title is never
        // hidden here, so it keeps any earlier text.
        if (fragment.siSummaryTitle != null && summary != null && !summary.isEmpty()) {
            fragment.siSummaryTitle.setVisibility(View.VISIBLE);
            fragment.siSummaryTitle.setText(summary);
        }
    }
}
