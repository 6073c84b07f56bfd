/*
 * Lists the videos of the category chosen in CategoryFragment. onCreateView appends
 * ApiConstants.selectedCategoryId to ApiConstants.categoryByIdUrl and sends a GET through a
 * RequestManager. onSuccess parses the ALL_IN_ONE_VIDEO array into VideoItem objects, then creates
 * a VideoAdapter over them and sets it on the RecyclerView. onFailure and JSON errors show a
 * no-data toast. Rows use ListVideoHolder, which VideoAdapter creates and binds.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landelia.app.R;
import com.landelia.app.model.VideoItem;
import com.landelia.app.retrofit.ApiConstants;
import com.landelia.app.retrofit.RequestManager;
import com.landelia.app.retrofit.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class VideoListFragment extends Fragment implements ResponseCallback {

    /**
     * Created in onCreateView and filled by onSuccess before any adapter exists, so there is no
     * adapter to notify while parsing.
     */
    public ArrayList<VideoItem> videos;
    public RecyclerView recyclerView;

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onSuccess(Object response, JSONObject resObj) {
        // A missing key anywhere in an item throws JSONException, which skips the adapter setup
        // entirely and shows the toast.
        try {
            JSONArray jsonArray = resObj.getJSONArray("ALL_IN_ONE_VIDEO");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonobject = jsonArray.getJSONObject(i);
                VideoItem pro = new VideoItem();
                pro.id = jsonobject.get("id").toString();
                pro.categoryName = jsonobject.get("category_name").toString();
                jsonobject.get("cat_id").toString();
                jsonobject.get("video_url").toString();
                pro.videoId = jsonobject.get("video_id").toString();
                pro.videoTitle = jsonobject.get("video_title").toString();
                pro.videoDuration = jsonobject.get("video_duration").toString();
                pro.videoDescription = jsonobject.get("video_description").toString();
                pro.videoThumbnail = jsonobject.get("video_thumbnail_b").toString();
                jsonobject.get("video_type").toString();
                jsonobject.get("rate_avg").toString();
                pro.totalViewer = jsonobject.get("totel_viewer").toString();
                pro.premium = jsonobject.get("premium").toString();
                pro.videoPrice = jsonobject.get("video_price").toString();
                // Appended without clearing, so another successful response adds its items to the
                // ones already in the list.
                videos.add(pro);
            }

            // VideoAdapter needs the fragment's activity as its context and for Glide, so no
            // adapter is set once the fragment has been detached. Each successful response creates
            // and sets a new adapter over the whole list.
            if (getActivity() != null) {
                VideoAdapter videoAdapter = new VideoAdapter(this, getActivity(), videos);
                recyclerView.setAdapter(videoAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            String land_no_access = getString(R.string.no_data);
            Toast.makeText(getActivity(), land_no_access,
                    Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onFailure(Object response, Throwable throwable) {
        if (getActivity() == null) {
            return;
        }
        String land_no_access = getString(R.string.no_data);
        Toast.makeText(getActivity(), land_no_access,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_category, container,
                false);
        // A new list for each view, so videos from an earlier category are not shown again.
        videos = new ArrayList<>();
        RequestManager ApisClient = new RequestManager(getActivity(), this);

        recyclerView = rootView.findViewById(R.id.rv_video);
        recyclerView.setHasFixedSize(true);
        // Span count 1 makes the grid a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        int spacingInPixels = requireActivity().getResources().getDimensionPixelSize(R.dimen.item_offset);


        // The category id is appended directly to the base URL. For example, id "7" gives
        // categoryByIdUrl followed by "7".
        String uri = ApiConstants.categoryByIdUrl + ApiConstants.selectedCategoryId;
        // The full URL is what gets requested, while the base URL is passed as the second
        // argument.
        ApisClient.get(uri, ApiConstants.categoryByIdUrl, true);


        return rootView;
    }


    /**
     * Looks up the row_all_video_item child views once; it is created by
     * VideoAdapter.createItemViewHolder.
     */
    public class ListVideoHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView thumbnail;
        public LinearLayout rootLayout;
        public LinearLayout premiumBadge;
        public TextView categoryText;
        public TextView timeText;
        public TextView priceText;
        public TextView viewsText;

        /**
         * The VideoAdapter argument is not used here; VideoAdapter passes null for it.
         */
        public ListVideoHolder(View rootView, VideoAdapter o) {
            super(rootView);
            thumbnail = rootView.findViewById(R.id.image);
            title = rootView.findViewById(R.id.text);
            rootLayout = rootView.findViewById(R.id.rootLayout);
            premiumBadge = rootView.findViewById(R.id.premium);
            categoryText = rootView.findViewById(R.id.text_category);
            timeText = rootView.findViewById(R.id.text_time);
            priceText = rootView.findViewById(R.id.text_price);
            viewsText = rootView.findViewById(R.id.text_view);
        }
    }
}
