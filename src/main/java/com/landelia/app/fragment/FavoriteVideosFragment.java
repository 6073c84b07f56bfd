/*
 * Shows the favourite videos of the user whose id is stored in the session, in a two-column grid.
 * onCreateView builds the views, starts a GET request for the favourite list and installs an
 * adapter over the videos list; the request helper reports back through onSuccess or onFailure, as
 * this fragment is its callback. onSuccess turns each JSON entry into a VideoItem, appends it to
 * that shared list and then either shows the empty message or refreshes the grid.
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
import com.landelia.app.adapter.BaseFilterableAdapter;
import com.landelia.app.helper.CountFormatter;
import com.landelia.app.model.VideoItem;
import com.landelia.app.retrofit.ApiConstants;
import com.landelia.app.retrofit.RequestManager;
import com.landelia.app.retrofit.ResponseCallback;
import com.landelia.app.sessions.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class FavoriteVideosFragment extends androidx.fragment.app.Fragment implements ResponseCallback {

    public BaseFilterableAdapter<VideoItem, FavoriteVideosFragment.VideoViewHolder> adapter;
    public SessionManager session;
    public TextView emptyText;
    public RequestManager requestHelper;
    /**
     * Shared with the adapter; onSuccess only appends to it, so each response adds to what is
     * already there.
     */
    public ArrayList<VideoItem> videos;

    public RecyclerView recyclerView;

    public FavoriteVideosFragment() {
        // Required empty public constructor
    }

    @Override
    public void onSuccess(Object tag, org.json.JSONObject response) {
        try {
            // The response must hold an ALL_IN_ONE_VIDEO array; a missing key or field throws
            // JSONException, which is handled below.
            org.json.JSONArray allJsonArray = response.getJSONArray("ALL_IN_ONE_VIDEO");
            for (int i = 0; i < allJsonArray.length(); i++) {
                org.json.JSONObject jObj = allJsonArray.getJSONObject(i);
                VideoItem pm = new VideoItem();
                // Every value goes through toString, so numbers and strings alike are stored as
                // text in VideoItem.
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
                // This text is later fed to Integer.parseInt when a row is bound, so it has to be
                // a decimal integer string.
                pm.views = jObj.get("totel_viewer").toString();
                pm.premium = jObj.get("premium").toString();
                pm.price = jObj.get("video_price").toString();

                videos.add(pm);
            }

            // With no items the adapter is not notified; only the empty text is shown.
            if (videos.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
                // notify the adapter that the list changed
                adapter.notifyDataSetChanged();
            }
        } catch (org.json.JSONException e) {
            // Entries parsed before the failing one stay in videos, but the adapter is not
            // notified of them here.
            e.printStackTrace();
            String noSongFoundData = getString(R.string.no_data);
            Toast.makeText(getActivity(), noSongFoundData,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(Object tag, Throwable error) {
        // getString needs an attached fragment and throws IllegalStateException otherwise, so a
        // failure arriving after detaching is dropped.
        if (getActivity() == null) {
            return;
        }
        String noSongFoundData = getString(R.string.no_data);
        Toast.makeText(getActivity(), noSongFoundData,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category, container, false);

        session = new SessionManager(getContext());

        videos = new ArrayList<>();
        // This fragment is the ResponseCallback, so the request's result comes back to onSuccess
        // or onFailure.
        requestHelper = new RequestManager(getActivity(), FavoriteVideosFragment.this);
        recyclerView = v.findViewById(R.id.rv_video);
        emptyText = v.findViewById(R.id.txt_no);
        emptyText.setText(getResources().getString(R.string.no_fav));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        int mItemOffset = requireActivity().getResources().getDimensionPixelSize(R.dimen.item_offset);

        // The URL is the favourite-list base with the stored user id appended, and the base URL
        // also serves as the request tag. onSuccess calls adapter, which is assigned only below,
        // so it relies on the response arriving after onCreateView returns.
        requestHelper.get(ApiConstants.favoriteListUrl + session.getString("user_id"), ApiConstants.favoriteListUrl, true);



        // An anonymous subclass supplies binding and holder creation over videos, the list
        // onSuccess fills.
        adapter = new FavoriteVideoHolder(getActivity(), videos) {
            @Override
            public void bindItem(FavoriteVideosFragment.VideoViewHolder viewHolder, int position, List<VideoItem> items) {
                FavoriteVideosFragment.VideoViewHolder mainHolder = (FavoriteVideosFragment.VideoViewHolder) viewHolder; // holder
                // Picks the item by the holder's current adapter position rather than the position
                // argument.
                VideoItem category = items.get(mainHolder.getAdapterPosition()); // list
                mainHolder.titleText.setText(category.title);
                mainHolder.categoryText.setText(category.categoryName);
                mainHolder.timeText.setText(category.duration);
                // Premium is matched to "Y" ignoring case; price and badge are shown for a match
                // and hidden otherwise, with both branches setting visibility because holders are
                // reused.
                if (category.premium.equalsIgnoreCase("Y")) {
                    mainHolder.priceText.setVisibility(View.VISIBLE);
                    mainHolder.priceText.setText(String.format("\u20b9 %s", category.price));
                } else {
                    mainHolder.priceText.setVisibility(View.GONE);
                }

                // parseInt throws NumberFormatException if views is empty or not a whole decimal
                // number.
                mainHolder.viewsText.setText(CountFormatter.formatCount(Integer.parseInt(category.views)));
                mainHolder.premiumLayout.setVisibility(View.GONE);
                if (category.premium.equalsIgnoreCase("Y")) {
                    mainHolder.premiumLayout.setVisibility(View.VISIBLE);
                }
                // The thumbnail shows the launcher icon while loading and again if loading fails.
                com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> reqBuilder = com.bumptech.glide.Glide.with(FavoriteVideosFragment.this.getActivity())
                        .load(category.thumbnail)
                        .placeholder(R.mipmap.ic_launcher);

                com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> thumbnailRequest = reqBuilder
                        .error(R.mipmap.ic_launcher);

                thumbnailRequest.into(mainHolder.thumbnail);

                // A listener is created on every bind, so a recycled row always carries the item
                // it currently shows.
                mainHolder.rootLayout.setOnClickListener(new HolderTrailerClickListener(this, category));
            }

            @Override
            public FavoriteVideosFragment.VideoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
                // The row is inflated with attachToRoot false, since the RecyclerView attaches it
                // itself.
                return new FavoriteVideosFragment.VideoViewHolder(LayoutInflater.from(FavoriteVideosFragment.this.getActivity()).inflate(R.layout.row_all_video_item, parent, false), null);
            }
        };
        recyclerView.setAdapter(adapter);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /** The adapter of the favourites grid; its items open through HolderTrailerClickListener. */
    public abstract class FavoriteVideoHolder extends BaseFilterableAdapter<VideoItem, FavoriteVideosFragment.VideoViewHolder> {
        /**
         * Gives code holding this adapter a direct reference to the enclosing fragment.
         */
        public final FavoriteVideosFragment fragment = FavoriteVideosFragment.this;

        public FavoriteVideoHolder(android.content.Context context, List<VideoItem> list) {
            super(context, list);
        }
    }

    /**
     * Caches the row's child views once per inflated row so binding does no view lookups.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView titleText;
        public TextView categoryText, timeText, priceText, viewsText;
        public LinearLayout rootLayout;
        public LinearLayout premiumLayout;

        public VideoViewHolder(View view, BaseFilterableAdapter<?, ?> adapter) {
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
