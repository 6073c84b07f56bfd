/*
 * A cancel or back button: it closes the track-selection dialog, or leaves the single-video
 * payment screen.
 */
package com.pelsalin.videocryptsdk;

import android.view.View;

import com.landelia.app.activities.payment.IndividualPayment;

public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ButtonClickListener(TrackSelectionFragment fragment) {
        this.kind = 0;
        this.target = fragment;
    }

    public ButtonClickListener(IndividualPayment activity) {
        this.kind = 1;
        this.target = activity;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            ((TrackSelectionFragment) target).dismiss();
        } else {
            ((IndividualPayment) target).onBackPressed();
        }
    }
}
