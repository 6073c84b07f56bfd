/*
 * The strings of the track-selection dialog.
 */
package com.pelsalin.videocryptsdk;

public final class Strings {
    public static final int exo_track_selection_title_video = com.landelia.app.R.string.exo_track_selection_title_video;
}
