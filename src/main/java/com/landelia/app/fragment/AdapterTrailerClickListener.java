/*
 * Click handler for rows bound by VideoAdapter: it copies the tapped video's id into the static
 * ApiConstants.selectedVideoId and starts ActivityTrailerDetails from the adapter's fragment. The
 * Intent carries no extras, so that static field is the only place the id is passed.
 */
package com.landelia.app.fragment;

import android.content.Intent;
import android.view.View;

import com.landelia.app.activities.ActivityTrailerDetails;
import com.landelia.app.model.VideoItem;
import com.landelia.app.retrofit.ApiConstants;

public class AdapterTrailerClickListener implements View.OnClickListener {
    public final VideoItem video;
    public final VideoAdapter adapter;

    public AdapterTrailerClickListener(VideoAdapter adapter, VideoItem video) {
        this.adapter = adapter;
        this.video = video;
    }

    @Override
    public void onClick(View v) {
        // Set before startActivity so the field already holds this row's id when the new activity
        // is launched.
        ApiConstants.selectedVideoId = video.id;
        Intent intent = new Intent(adapter.fragment.getContext(), ActivityTrailerDetails.class);
        adapter.fragment.startActivity(intent);
    }
}
