/*
 * Applies a speed picked from a popup menu to the player screen's ExoPlayer. The item title is
 * used twice: it is shown as the speed label and parsed into the playback rate.
 */
package com.landelia.app.activities;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.google.android.exoplayer2.PlaybackParameters;

public class PlayerSpeedMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final PlayerActivity playerActivity;

    public PlayerSpeedMenuListener(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    public boolean onMenuItemClick(MenuItem item) {
        String selectedSpeed = item.getTitle().toString();
        // With no player yet, the choice is dropped, and neither the stored speed nor the label
        // changes.
        if (this.playerActivity.player != null) {
            this.playerActivity.selectedSpeed = selectedSpeed;
            this.playerActivity.speedText.setText(selectedSpeed);
            // Removes every "x" and parses the rest, e.g. "1.25x" gives 1.25f. A title that is not
            // a number throws NumberFormatException. Pitch stays at 1.0 below.
            float speed = Float.valueOf(selectedSpeed.replace("x", ""));
            this.playerActivity.player.setPlaybackParameters(new PlaybackParameters(speed, 1.0F));

        }

        return false;

    }

}
