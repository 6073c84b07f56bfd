/*
 * Opens the trailer details screen for one search result. The movie's videoId is handed over
 * through the static ApiConstants.selectedVideoId instead of the intent, so it must be written before
 * startActivity, and every later click overwrites it.
 */
package com.landelia.app.activities;

import android.content.Intent;
import android.view.View;

import com.landelia.app.model.VideoItem;
import com.landelia.app.retrofit.ApiConstants;

public class TrailerClickListener implements View.OnClickListener {
    public final SearchAdapter searchAdapter;
    public final VideoItem movie;

    public TrailerClickListener(SearchAdapter searchAdapter, VideoItem movie){
        this.searchAdapter=searchAdapter;
        this.movie=movie;
    }

    @Override
    public void onClick(View view) {
        ApiConstants.selectedVideoId = movie.videoId;
        Intent intent = new Intent(searchAdapter.searchActivity, ActivityTrailerDetails.class);
        searchAdapter.searchActivity.startActivity(intent);
    }
}
