/*
 * Applies a speed chosen in a popup menu to the trailer screen's ExoPlayer. The menu title sets
 * the label and the rate, so titles must read like "1.5x".
 */
package com.landelia.app.activities;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.google.android.exoplayer2.PlaybackParameters;

public class TrailerSpeedMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final ActivityTrailerDetails trailerDetails;

    public TrailerSpeedMenuListener(ActivityTrailerDetails trailerDetails) {
        this.trailerDetails = trailerDetails;
    }

    public boolean onMenuItemClick(MenuItem item) {
        String selectedSpeed = item.getTitle().toString();
        // Nothing is stored or shown until the trailer player exists.
        if (this.trailerDetails.player != null) {
            this.trailerDetails.selectedSpeed = selectedSpeed;
            this.trailerDetails.speedText.setText(selectedSpeed);
            // "2x" becomes 2.0f once the "x" is removed. Any other non-numeric title throws
            // NumberFormatException.
            float speed = Float.valueOf(selectedSpeed.replace("x", ""));
            this.trailerDetails.player.setPlaybackParameters(new PlaybackParameters(speed, 1.0F));

        }

        // Returns false, so the click is reported as not consumed here.
        return false;

    }

}
