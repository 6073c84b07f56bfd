/*
 * Click handler for AllVideosFragment rows: it copies the tapped video's id into the static
 * ApiConstants.selectedVideoId and starts ActivityTrailerDetails from that fragment, passing no
 * Intent extras.
 */
package com.landelia.app.fragment;

import android.content.Intent;
import android.view.View;

import com.landelia.app.activities.ActivityTrailerDetails;
import com.landelia.app.model.VideoItem;
import com.landelia.app.retrofit.ApiConstants;

public class TrailerClickListener implements View.OnClickListener {

    public final AllVideosFragment fragment;
    public final VideoItem video;

    public TrailerClickListener(AllVideosFragment fragment, VideoItem video) {
        this.fragment = fragment;
        this.video = video;
    }

    @Override
    public void onClick(View v) {
        // Must run before startActivity, because the field is the only way the id is passed on.
        ApiConstants.selectedVideoId = video.id;

        Intent intent = new Intent(fragment.getContext(), ActivityTrailerDetails.class);
        fragment.startActivity(intent);
    }
}
