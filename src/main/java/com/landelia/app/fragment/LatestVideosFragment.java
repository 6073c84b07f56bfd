/*
 * Fetches the latest videos once the view exists and lists them in a single column. onCreateView
 * builds the empty list and the RecyclerView, then sends a GET through RequestManager, which later
 * calls onSuccess or onFailure on the main thread. onSuccess fills the shared list from the
 * "ALL_IN_ONE_VIDEO" array and hands it to a new adapter, while onFailure only shows a toast. The
 * list and the view have to exist before the reply arrives, so the order of steps in onCreateView
 * matters.
 */
package com.landelia.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landelia.app.R;
import com.landelia.app.model.VideoItem;
import com.landelia.app.retrofit.ApiConstants;
import com.landelia.app.retrofit.RequestManager;
import com.landelia.app.retrofit.ResponseCallback;

import java.util.ArrayList;

public class LatestVideosFragment extends androidx.fragment.app.Fragment implements ResponseCallback {

    public ArrayList<VideoItem> videos;

    public RecyclerView recyclerView;

    public LatestVideosFragment() {
        // Required empty public constructor
    }

    @Override
    public void onSuccess(Object tag, org.json.JSONObject response) {
        // A missing key or a wrong type makes get throw JSONException, which ends the loop, and
        // entries parsed before it stay in the list. For example, a bad third entry leaves two
        // videos shown along with the no-data toast.
        try {
            org.json.JSONArray allJsonArray = response.getJSONArray("ALL_IN_ONE_VIDEO");
            for (int i = 0; i < allJsonArray.length(); i++) {
                org.json.JSONObject jObj = allJsonArray.getJSONObject(i);
                VideoItem pm = new VideoItem();
                pm.id = jObj.get("id").toString();
                pm.categoryName = jObj.get("category_name").toString();
                jObj.get("cat_id").toString();
                jObj.get("video_url").toString();
                pm.videoId = jObj.get("video_id").toString();
                pm.title = jObj.get("video_title").toString();
                pm.duration = jObj.get("video_duration").toString();
                pm.description = jObj.get("video_description").toString();
                pm.thumbnail = jObj.get("video_thumbnail_b").toString();
                jObj.get("video_type").toString();
                jObj.get("rate_avg").toString();
                pm.views = jObj.get("totel_viewer").toString();
                pm.premium = jObj.get("premium").toString();
                pm.price = jObj.get("video_price").toString();

                // Entries are added to the list made in onCreateView, and that same list object is
                // what the adapter receives.
                videos.add(pm);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            String noSongFoundData = getString(R.string.no_data);
            Toast.makeText(getActivity(), noSongFoundData,
                    Toast.LENGTH_LONG).show();
        }
        // The reply can arrive after the fragment has left its activity, and then no adapter is
        // built. The adapter is also built after the catch ran, so a partly parsed list is still
        // shown.
        if (getActivity() != null) {
            AllVideoAdapter videosVideoAdapter = new AllVideoAdapter(LatestVideosFragment.this, getActivity(), videos);

            recyclerView.setAdapter(videosVideoAdapter);
        }
    }

    @Override
    public void onFailure(Object tag, Throwable error) {
        // getString needs the fragment to be attached to a context, hence the early return.
        if (getActivity() == null) {
            return;
        }
        String noSongFoundData = getString(R.string.no_data);
        Toast.makeText(getActivity(), noSongFoundData,
                Toast.LENGTH_LONG).show();
    }

    /**
     * RequestManager calls this with true and then false around the request, because onCreateView
     * asks for progress, but this screen shows none.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category, container, false);
        // Created here, before the request goes out, because onSuccess adds to it.
        videos = new ArrayList<>();
        RequestManager requestHelper = new RequestManager(getActivity(), LatestVideosFragment.this);
        recyclerView = v.findViewById(R.id.rv_video);
        recyclerView.setHasFixedSize(true);
        // A span count of 1 gives a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        int mItemOffset = requireActivity().getResources().getDimensionPixelSize(R.dimen.item_offset);

        String latest=ApiConstants.latestVideosUrl;
        // The URL doubles as the tag, and onSuccess ignores the tag since this fragment sends only
        // one request.
        requestHelper.get(latest, latest, true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Looks up an item layout's views by id once, so that binding does not have to search for them
     * again.
     */
    public class VideoListViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView titleText;
        public TextView categoryText, timeText, priceText, viewsText;
        public LinearLayout rootLayout;
        public LinearLayout premiumLayout;

        public VideoListViewHolder(View view, AllVideoAdapter Videos2Adapter) {
            super(view);
            thumbnail = view.findViewById(R.id.image);
            titleText = view.findViewById(R.id.text);

            rootLayout = view.findViewById(R.id.rootLayout);
            premiumLayout = view.findViewById(R.id.premium);
            categoryText = view.findViewById(R.id.text_category);
            timeText = view.findViewById(R.id.text_time);
            priceText = view.findViewById(R.id.text_price);
            viewsText = view.findViewById(R.id.text_view);
        }
    }
}
