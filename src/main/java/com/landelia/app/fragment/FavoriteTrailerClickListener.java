/*
 * Handles a click on a row owned by a HomeFragment.TrendingHost: it stores the video's id in a
 * static field and starts the trailer details activity from the host's fragment.
 */
package com.landelia.app.fragment;

import android.content.Intent;
import android.view.View;

import com.landelia.app.activities.ActivityTrailerDetails;
import com.landelia.app.retrofit.ApiConstants;

public class FavoriteTrailerClickListener implements View.OnClickListener {
    public final HomeFragment.TrendingHost holder;
    public final com.landelia.app.model.VideoItem category;

    public FavoriteTrailerClickListener(HomeFragment.TrendingHost holder, com.landelia.app.model.VideoItem category) {
        this.holder = holder;
        this.category = category;
    }

    @Override
    public void onClick(View view) {
        // The intent gets no extras, so the details screen receives the id only through this
        // field.
        ApiConstants.selectedVideoId = category.id;
        Intent trailerDetails = new Intent(holder.fragment.getContext(), ActivityTrailerDetails.class);
        holder.fragment.startActivity(trailerDetails);
    }
}
