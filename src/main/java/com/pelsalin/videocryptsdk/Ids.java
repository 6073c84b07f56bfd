/*
 * The view ids of the track-selection dialog's layouts.
 */
package com.pelsalin.videocryptsdk;

/**
 * Each id equals the app module's generated resource id of the same name, so these values stay
 * valid only while the app's layouts keep views with those ids.
 */
public final class Ids {
    public static final int exo_track_selection_view = com.landelia.app.R.id.exo_track_selection_view;
    public static final int track_selection_dialog_tab_layout = com.landelia.app.R.id.track_selection_dialog_tab_layout;
    public static final int track_selection_dialog_view_pager = com.landelia.app.R.id.track_selection_dialog_view_pager;
    public static final int track_selection_dialog_cancel_button = com.landelia.app.R.id.track_selection_dialog_cancel_button;
    public static final int track_selection_dialog_ok_button = com.landelia.app.R.id.track_selection_dialog_ok_button;
}
