/*
 * The layouts of the track-selection dialog: ExoPlayer UI's track view and this SDK's dialog.
 */
package com.pelsalin.videocryptsdk;

public final class Layouts {
    public static final int exo_track_selection_dialog = com.landelia.app.R.layout.exo_track_selection_dialog;
    public static final int track_selection_dialog_new = com.landelia.app.R.layout.track_selection_dialog_new;
}
