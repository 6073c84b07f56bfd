/*
 * Binds VideoItem data into the home screen's latest-video rows for a HomeFragment.LatestHost,
 * whose fragment is used for Glide and for starting activities. Rows show title, category,
 * duration, formatted views and thumbnail, with price and premium badge only for premium items,
 * and each click goes to LatestTrailerClickListener.
 */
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
    public void bindItem(HomeFragment.VideoViewHolder viewHolder, int position, List<VideoItem> items) {
        HomeFragment.VideoViewHolder mainHolder = (HomeFragment.VideoViewHolder) viewHolder; // holder
        // Uses the holder's current adapter position, not the position argument, to pick the item.
        VideoItem category = items.get(mainHolder.getAdapterPosition()); // list
        mainHolder.titleText.setText(category.title);
        mainHolder.categoryText.setText(category.categoryName);
        mainHolder.timeText.setText(category.duration);
        if (category.premium.equalsIgnoreCase("Y")) {
            mainHolder.priceText.setVisibility(View.VISIBLE);
            // Visibility is set in both branches because rows are recycled; a row reused from a
            // premium item would otherwise keep its price.
            mainHolder.priceText.setText(String.format("₹ %s", category.price));
        } else {
            mainHolder.priceText.setVisibility(View.GONE);
        }

        mainHolder.viewCountText.setText(CountFormatter.formatCount(Integer.parseInt(category.views)));
        mainHolder.premiumLayout.setVisibility(View.GONE);
        if (category.premium.equalsIgnoreCase("Y")) {
            mainHolder.premiumLayout.setVisibility(View.VISIBLE);
        }
        // Both the loading placeholder and the image shown when loading fails are the launcher
        // icon.
        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> reqBuilder = com.bumptech.glide.Glide.with(owner.fragment.getActivity())
                .load(category.thumbnail)
                .placeholder(R.mipmap.ic_launcher);

        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> thumbnailRequest = reqBuilder
                .error(R.mipmap.ic_launcher);

        thumbnailRequest.into(mainHolder.thumbnailView);

        mainHolder.rootLayout.setOnClickListener(new LatestTrailerClickListener(this, category));
    }

    @Override
    public HomeFragment.VideoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The holder is an inner instance of the host's fragment; the row is inflated with
        // attachToRoot false because the RecyclerView attaches it.
        return owner.fragment.new VideoViewHolder(LayoutInflater.from(owner.fragment.getActivity()).inflate(R.layout.row_home_latest_item, parent, false));
    }
}
