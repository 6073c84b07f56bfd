/*
 * Opens the trailer details screen for one slider video. The click stores the video's id in
 * ApiConstants.selectedVideoId, which that screen reads, and then starts the screen from the
 * host's fragment.
 */
package com.landelia.app.fragment;

import android.content.Intent;
import android.view.View;

import com.landelia.app.activities.ActivityTrailerDetails;
import com.landelia.app.model.VideoItem;
import com.landelia.app.retrofit.ApiConstants;

public class SliderTrailerClickListener implements View.OnClickListener{

    public final HomeFragment.SliderHost holder;
        public final VideoItem category;

        public SliderTrailerClickListener(HomeFragment.SliderHost holder, VideoItem category) {
            this.holder = holder;
            this.category = category;
        }

        @Override
        public void onClick(View view) {
            // Set before the activity starts so that the new screen finds this id.
            ApiConstants.selectedVideoId = category.id;
            Intent trailerDetails = new Intent(holder.fragment.getContext(), ActivityTrailerDetails.class);
            holder.fragment.startActivity(trailerDetails);
        }

}
