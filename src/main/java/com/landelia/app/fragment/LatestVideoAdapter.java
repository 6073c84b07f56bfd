package com.landelia.app.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.landelia.app.R;
import com.landelia.app.adapter.BaseFilterableAdapter;
import com.landelia.app.helper.CountFormatter;
import com.landelia.app.model.VideoItem;

import java.util.List;

public class LatestVideoAdapter extends BaseFilterableAdapter<VideoItem, HomeFragment.VideoViewHolder> {

    public final HomeFragment.LatestHost owner;

    public LatestVideoAdapter(HomeFragment.LatestHost holder, Context context, List<VideoItem> items) {
        super(context, items);
        this.owner = holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.b0 viewHolder, int position, List<VideoItem> items) {
        HomeFragment.VideoViewHolder mainHolder = (HomeFragment.VideoViewHolder) viewHolder; // holder
        VideoItem category = items.get(mainHolder.f()); // list
        mainHolder.titleText.setText(category.title);
        mainHolder.categoryText.setText(category.categoryName);
        mainHolder.timeText.setText(category.duration);
        if (category.premium.equalsIgnoreCase("Y")) {
            mainHolder.priceText.setVisibility(View.VISIBLE);
            mainHolder.priceText.setText(String.format("₹ %s", category.price));
        } else {
            mainHolder.priceText.setVisibility(View.GONE);
        }

        mainHolder.viewCountText.setText(CountFormatter.formatCount(Integer.parseInt(category.views)));
        if (category.premium.equalsIgnoreCase("Y")) {
            mainHolder.premiumLayout.setVisibility(View.VISIBLE);
        }
        com.bumptech.glide.l reqBuilder = (com.bumptech.glide.l) com.bumptech.glide.b.d(owner.fragment.getActivity())
                .n(category.thumbnail)
                .i(R.mipmap.ic_launcher);

        com.bumptech.glide.l thumbnailRequest = (com.bumptech.glide.l) reqBuilder
                .e(R.mipmap.ic_launcher);

        thumbnailRequest.z(mainHolder.thumbnailView);

        mainHolder.rootLayout.setOnClickListener(new LatestTrailerClickListener(this, category));
    }

    @Override
    public RecyclerView.b0 createViewHolder(ViewGroup parent, int viewType) {
        return owner.fragment.new VideoViewHolder(LayoutInflater.from(owner.fragment.getActivity()).inflate(R.layout.row_home_latest_item, parent, false), null);
    }
}
