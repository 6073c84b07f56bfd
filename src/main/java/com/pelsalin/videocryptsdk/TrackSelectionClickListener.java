/*
 * The OK button of the track-selection dialog: applies each tab's choice (its renderer disabled
 * or not, and its track override) to the track selector, starting from the parameters the dialog
 * was opened with.
 */
package com.pelsalin.videocryptsdk;

import android.content.DialogInterface;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

/**
 * The parameters, the track mapping and the fragment are fixed when the listener is built. Any
 * change made to the selector while the dialog is open, other than through the tabs, is replaced
 * by that snapshot on OK.
 */
public final class TrackSelectionClickListener implements DialogInterface.OnClickListener {
    public final DefaultTrackSelector.Parameters parameters;
    public final MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
    public final TrackSelectionFragment fragment;
    public final DefaultTrackSelector trackSelector;

    public TrackSelectionClickListener(DefaultTrackSelector.Parameters parameters, MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
                                       TrackSelectionFragment fragment, DefaultTrackSelector trackSelector) {
        this.parameters = parameters;
        this.mappedTrackInfo = mappedTrackInfo;
        this.fragment = fragment;
        this.trackSelector = trackSelector;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DefaultTrackSelector.ParametersBuilder builder = parameters.buildUpon();
        // The keys are renderer indices. A renderer without a tab keeps the snapshot's setting
        // untouched.
        for (int i = 0; i < fragment.tabFragments.size(); i++) {
            int rendererIndex = fragment.tabFragments.keyAt(i);
            TrackSelectionFragment.TrackSelectionTabFragment tab = fragment.tabFragments.valueAt(i);
            // Clearing first means a tab with no selection returns its renderer to default
            // selection rather than keeping an older override.
            builder.clearSelectionOverrides(rendererIndex).setRendererDisabled(rendererIndex, tab.rendererDisabled);
            if (!tab.selectionOverrides.isEmpty()) {
                // Only the first override of the tab is applied. The track groups come from the
                // stored mapping, so it must match the player's current tracks.
                builder.setSelectionOverride(rendererIndex, mappedTrackInfo.getTrackGroups(rendererIndex), tab.selectionOverrides.get(0));
            }
        }
        trackSelector.setParameters(builder);
    }
}
