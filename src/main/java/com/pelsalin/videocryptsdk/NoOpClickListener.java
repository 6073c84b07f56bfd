/*
 * Ignores every view and dialog click, for use wherever a listener is required but no action is
 * wanted. The static block builds a RandomTrackSelection.Factory once at class load and discards
 * it.
 */
package com.pelsalin.videocryptsdk;

import android.content.DialogInterface;
import android.view.View;

import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;

public final class NoOpClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    static {
        new RandomTrackSelection.Factory();
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
    }
}
