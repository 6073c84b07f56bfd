/*
 * Sends one search request when the screen opens and lists the matches in a vertical RecyclerView.
 * The adapter is built over the results list itself, so onSuccess clears and refills that same
 * list and then notifies the adapter. Replacing the list object would leave the adapter showing
 * the old one. The no-result label is updated after every reply. SearchViewHolder only looks up a
 * row's views.
 */
package com.landelia.app.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landelia.app.R;
import com.landelia.app.model.VideoItem;
import com.landelia.app.retrofit.ApiConstants;
import com.landelia.app.retrofit.RequestManager;
import com.landelia.app.retrofit.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The videos the server finds for the query in the "search" extra, bound by SearchAdapter. A
 * result's button opens its details.
 */
public class ActivitySearch extends AppCompatActivity implements ResponseCallback {

    /**
     * Shared with the adapter and refilled in place by onSuccess, so the adapter always reads this
     * same object.
     */
    public ArrayList<VideoItem> results = new ArrayList<>();
    public SearchAdapter adapter;
    public RecyclerView recyclerView;
    public TextView noResultText;
    public RequestManager apiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // May be null when the intent has no search extra; the toolbar then gets no title and the
        // request below sends an empty query.
        String query = getIntent().getStringExtra("search");
        Toolbar toolbar = findViewById(R.id.toolbar_videos);
        toolbar.setTitle(query);
        toolbar.setNavigationIcon(R.drawable.back_button_icon);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        recyclerView = findViewById(R.id.recycler_view);
        noResultText = findViewById(R.id.txt_no);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchAdapter(this, this, results);
        recyclerView.setAdapter(adapter);

        apiClient = new RequestManager(this, this);
        try {
            // A null query is turned into an empty string before encoding, because
            // URLEncoder.encode cannot take null. Spaces become +, so red car is sent as red+car.
            apiClient.get(ApiConstants.searchUrl + URLEncoder.encode(query == null ? "" : query, "UTF-8"), ApiConstants.searchUrl, true);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onSuccess(Object tag, JSONObject response) {
        // Clearing first makes a repeated reply replace the list rather than add to it. If parsing
        // fails partway, the rows parsed before the error stay in the list.
        results.clear();
        try {
            JSONArray videos = response.getJSONArray("ALL_IN_ONE_VIDEO");
            for (int i = 0; i < videos.length(); i++) {
                JSONObject object = videos.getJSONObject(i);
                VideoItem video = new VideoItem();
                // Every key is required: one missing key throws and stops the loop. Keys such as
                // totel_viewer must match the server's spelling exactly.
                video.id = object.getString("id");
                video.videoId = object.getString("video_id");
                video.title = object.getString("video_title");
                video.genre = object.getString("category_name");
                video.year = object.getString("release_year");
                video.premium = object.getString("premium");
                video.price = object.getString("video_price");
                video.viewCount = object.getString("totel_viewer");
                video.thumbnail = object.getString("video_thumbnail_b");
                results.add(video);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_LONG).show();
        }
        // Runs after the catch, so an empty array, or a parse error on the first row, shows the
        // no-result label.
        noResultText.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(Object tag, Throwable error) {
        // A failed request leaves the current list and label as they were.
        Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    /**
     * Inner class, so each holder also keeps a reference to the activity. It looks up the row's
     * views once so that binding does not search for them again.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, genreView, yearView, priceView, viewCountView;
        public View premiumBadgeView, trailerButton;
        public ImageView thumbnailView;

        public SearchViewHolder(View itemView, SearchAdapter adapter) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.text);
            genreView = itemView.findViewById(R.id.text_category);
            yearView = itemView.findViewById(R.id.text_year);
            viewCountView = itemView.findViewById(R.id.text_view);
            priceView = itemView.findViewById(R.id.text_price);
            premiumBadgeView = itemView.findViewById(R.id.premium);
            trailerButton = itemView.findViewById(R.id.btn_trailer);
        }
    }
}
