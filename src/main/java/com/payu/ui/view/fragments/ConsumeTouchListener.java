/*
 * Shared stateless touch listener whose onTouch always returns true, so each touch on its view is
 * consumed.
 */
package com.payu.ui.view.fragments;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {
    public static final ConsumeTouchListener INSTANCE = new ConsumeTouchListener();

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
