/*
 * Sends every touch on the trailer view to its gesture detector and shows the overlay. Returning
 * false leaves the event unconsumed, so the view's own touch handling still runs.
 */
package com.landelia.app.activities;

import android.view.MotionEvent;
import android.view.View;

public final class TrailerTouchListener implements View.OnTouchListener{
    public final ActivityTrailerDetails trailerDetails;

    public TrailerTouchListener(ActivityTrailerDetails trailer){
        this.trailerDetails=trailer;
    }

    @Override
    public final  boolean onTouch(View view, MotionEvent motionEvent) {
        this.trailerDetails.gestureDetector.onTouchEvent(motionEvent);
        this.trailerDetails.overlayView.setVisibility(View.VISIBLE);
        return false;
    }
}
