/*
 * Opens the trailer details screen for a tapped video. The video id is handed over through the
 * shared static ApiConstants.selectedVideoId, not as an Intent extra.
 */
package com.landelia.app.activities;

import android.content.Intent;
import android.view.View;

import com.landelia.app.model.VideoItem;
import com.landelia.app.retrofit.ApiConstants;

public class TrailerOpenClickListener implements View.OnClickListener {

    public final ActivityTrailerDetails.TrailerPlayHost detailsHolder;
    public final VideoItem video;

    public TrailerOpenClickListener(ActivityTrailerDetails.TrailerPlayHost detailsHolder, VideoItem video) {
        this.detailsHolder = detailsHolder;
        this.video = video;
    }

    public void onClick(View view) {
        // Set before startActivity, so the id is already in place when the details screen is
        // launched from the host's context.
        ApiConstants.selectedVideoId = this.video.videoId;
            Intent intent = new Intent(detailsHolder.details, ActivityTrailerDetails.class);
            detailsHolder.details.startActivity(intent);

    }
}
