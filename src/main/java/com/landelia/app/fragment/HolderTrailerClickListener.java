/*
 * Click handler for rows in FavoriteVideosFragment: it stores the tapped video's id in
 * ApiConstants.selectedVideoId and starts ActivityTrailerDetails through the holder's fragment.
 * The Intent carries no extras, so the detail screen gets the id only through that static field.
 */
package com.landelia.app.fragment;

import android.content.Intent;
import android.view.View;

import com.landelia.app.activities.ActivityTrailerDetails;
import com.landelia.app.model.VideoItem;
import com.landelia.app.retrofit.ApiConstants;

public class HolderTrailerClickListener implements View.OnClickListener {
    public final VideoItem video;
    public final FavoriteVideosFragment.FavoriteVideoHolder holder;

    public HolderTrailerClickListener(FavoriteVideosFragment.FavoriteVideoHolder holder, VideoItem video) {
        this.holder = holder;
        this.video = video;
    }

    @Override
    public void onClick(View v) {
        // Written before startActivity so the id is already in place when the details activity is
        // launched.
        ApiConstants.selectedVideoId = video.id;
        Intent intent = new Intent(holder.fragment.getContext(), ActivityTrailerDetails.class);
        holder.fragment.startActivity(intent);
    }
}
