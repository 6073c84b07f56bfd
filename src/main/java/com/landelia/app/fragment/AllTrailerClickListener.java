/*
 * Handles a click on one video row by storing its id in a shared static field and then starting
 * the trailer details activity from the adapter's owning fragment.
 */
package com.landelia.app.fragment;

import android.content.Intent;
import android.view.View;

import com.landelia.app.activities.ActivityTrailerDetails;
import com.landelia.app.model.VideoItem;
import com.landelia.app.retrofit.ApiConstants;

public class AllTrailerClickListener implements View.OnClickListener {


    public final AllVideoAdapter holder;
    public final VideoItem videos;

    public AllTrailerClickListener(AllVideoAdapter holder, VideoItem category) {
        this.holder = holder;
        this.videos = category;
    }

    @Override
    public void onClick(View view) {
        // The intent carries no extras, so this static field is the only channel for the chosen
        // id.
        ApiConstants.selectedVideoId = videos.id;
        Intent trailerDetails = new Intent(holder.owner.getContext(), ActivityTrailerDetails.class);
        holder.owner.startActivity(trailerDetails);
    }
}
