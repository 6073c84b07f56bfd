/*
 * The theme of the track-selection dialog.
 */
package com.pelsalin.videocryptsdk;

public final class Styles {
    public static final int TrackSelectionDialogThemeOverlay = com.landelia.app.R.style.TrackSelectionDialogThemeOverlay;
}
