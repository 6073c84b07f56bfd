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

public class FavoriteVideosFragment extends androidx.fragment.app.n implements ResponseCallback {

    public BaseFilterableAdapter<VideoItem, FavoriteVideosFragment.VideoViewHolder> adapter;
    public SessionManager session;
    public TextView emptyText;
    public RequestManager requestHelper;
    public ArrayList<VideoItem> videos;

    public RecyclerView recyclerView;

    public FavoriteVideosFragment() {
        // Required empty public constructor
    }

    @Override
    public void onSuccess(Object tag, org.json.c response) {
        try {
            org.json.a allJsonArray = response.e("ALL_IN_ONE_VIDEO");
            for (int i = 0; i < allJsonArray.g(); i++) {
                org.json.c jObj = allJsonArray.d(i);
                VideoItem pm = new VideoItem();
                pm.id = jObj.a("id").toString();
                pm.categoryName = jObj.a("category_name").toString();
                jObj.a("cat_id").toString();
                jObj.a("video_url").toString();
                pm.videoId = jObj.a("video_id").toString();
                pm.title = jObj.a("video_title").toString();
                pm.duration = jObj.a("video_duration").toString();
                pm.description = jObj.a("video_description").toString();
                pm.thumbnail = jObj.a("video_thumbnail_b").toString();
                jObj.a("video_type").toString();
                jObj.a("rate_avg").toString();
                pm.views = jObj.a("totel_viewer").toString();
                pm.premium = jObj.a("premium").toString();
                pm.price = jObj.a("video_price").toString();

                videos.add(pm);
            }

            if (videos.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
                // notify the adapter that the list changed
                adapter.b_3.b();
            }
        } catch (org.json.b e) {
            e.printStackTrace();
            String noSongFoundData = getString(R.string.no_data);
            Toast.makeText(getActivity(), noSongFoundData,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(Object tag, Throwable error) {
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
        requestHelper = new RequestManager(getActivity(), FavoriteVideosFragment.this);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_video);
        emptyText = (TextView) v.findViewById(R.id.txt_no);
        emptyText.setText(getResources().getString(R.string.no_fav));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        int mItemOffset = requireActivity().getResources().getDimensionPixelSize(R.dimen.item_offset);

        requestHelper.get(ApiConstants.favoriteListUrl + session.getString("user_id"), ApiConstants.favoriteListUrl, true);



        adapter = new BaseFilterableAdapter<VideoItem, FavoriteVideosFragment.VideoViewHolder>(getActivity(), videos) {
            @Override
            public void onBindViewHolder(RecyclerView.b0 viewHolder, int position, List<VideoItem> items) {
                FavoriteVideosFragment.VideoViewHolder mainHolder = (FavoriteVideosFragment.VideoViewHolder) viewHolder; // holder
                VideoItem category = items.get(mainHolder.f()); // list
                mainHolder.titleText.setText(category.title);
                mainHolder.categoryText.setText(category.categoryName);
                mainHolder.timeText.setText(category.duration);
                if (category.premium.equalsIgnoreCase("Y")) {
                    mainHolder.priceText.setVisibility(View.VISIBLE);
                    mainHolder.priceText.setText(String.format("\u20b9 %s", category.price));
                } else {
                    mainHolder.priceText.setVisibility(View.GONE);
                }

                mainHolder.viewsText.setText(CountFormatter.formatCount(Integer.parseInt(category.views)));
                if (category.premium.equalsIgnoreCase("Y")) {
                    mainHolder.premiumLayout.setVisibility(View.VISIBLE);
                }
                com.bumptech.glide.l reqBuilder = (com.bumptech.glide.l) com.bumptech.glide.b.d(FavoriteVideosFragment.this.getActivity())
                        .n(category.thumbnail)
                        .i(R.mipmap.ic_launcher);

                com.bumptech.glide.l thumbnailRequest = (com.bumptech.glide.l) reqBuilder
                        .e(R.mipmap.ic_launcher);

                thumbnailRequest.z(mainHolder.thumbnail);

                mainHolder.rootLayout.setOnClickListener(new HolderTrailerClickListener(this, category));
            }

            @Override
            public RecyclerView.b0 createViewHolder(ViewGroup parent, int viewType) {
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

    public class VideoViewHolder extends RecyclerView.b0 {

        public ImageView thumbnail;
        public TextView titleText;
        public TextView categoryText, timeText, priceText, viewsText;
        public LinearLayout rootLayout;
        public LinearLayout premiumLayout;

        public VideoViewHolder(View view, BaseFilterableAdapter<?, ?> adapter) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.image);
            titleText = (TextView) view.findViewById(R.id.text);

            rootLayout = (LinearLayout) view.findViewById(R.id.rootLayout);
            premiumLayout = (LinearLayout) view.findViewById(R.id.premium);
            categoryText = (TextView) view.findViewById(R.id.text_category);
            timeText = (TextView) view.findViewById(R.id.text_time);
            priceText = (TextView) view.findViewById(R.id.text_price);
            viewsText = (TextView) view.findViewById(R.id.text_view);
        }
    }
}
