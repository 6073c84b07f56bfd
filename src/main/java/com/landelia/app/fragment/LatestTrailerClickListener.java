/*
 * Opens the trailer details activity for one row of LatestVideoAdapter, reaching the fragment
 * through the adapter's owner host; the video id is passed on by storing it in a static field
 * first.
 */
package com.landelia.app.fragment;

import android.content.Intent;
import android.view.View;

import com.landelia.app.activities.ActivityTrailerDetails;
import com.landelia.app.model.VideoItem;
import com.landelia.app.retrofit.ApiConstants;

public class LatestTrailerClickListener implements View.OnClickListener {
    public final LatestVideoAdapter holder;
    public final VideoItem category;

    public LatestTrailerClickListener(LatestVideoAdapter holder, VideoItem category) {
        this.holder = holder;
        this.category = category;
    }

    @Override
    public void onClick(View view) {
        // Set before starting the activity, since the intent carries no extras.
        ApiConstants.selectedVideoId = category.id;
        Intent trailerDetails = new Intent(holder.owner.fragment.getContext(), ActivityTrailerDetails.class);
        holder.owner.fragment.startActivity(trailerDetails);
    }

}
