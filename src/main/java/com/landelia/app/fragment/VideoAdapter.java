/*
 * RecyclerView adapter for VideoListFragment. createItemViewHolder inflates row_all_video_item
 * into the fragment's inner ListVideoHolder, and bindItem fills it from a VideoItem: title,
 * category, duration, a view count, a price and badge for premium items, and a Glide thumbnail.
 * Each row gets an AdapterTrailerClickListener that opens the trailer details.
 */
package com.landelia.app.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.landelia.app.R;
import com.landelia.app.adapter.BaseFilterableAdapter;
import com.landelia.app.helper.CountFormatter;
import com.landelia.app.model.VideoItem;

import java.util.List;

/**
 * The base class is used as a raw type, so the items and holders are cast to VideoItem and
 * ListVideoHolder in bindItem.
 */
public class VideoAdapter extends BaseFilterableAdapter {

    public final VideoListFragment fragment;
    public VideoAdapter(VideoListFragment fragment, Context context, List list) {
        super(context, list);
        this.fragment = fragment;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position, List list) {
        // Only holders made by createItemViewHolder are passed here, so this cast holds.
        VideoListFragment.ListVideoHolder itemHolder = (VideoListFragment.ListVideoHolder) holder;
        VideoItem videoItem = (VideoItem) list.get(itemHolder.getAdapterPosition());
        itemHolder.title.setText(videoItem.videoTitle);
        itemHolder.categoryText.setText(videoItem.categoryName);
        itemHolder.timeText.setText(videoItem.videoDuration);
        if (videoItem.premium.equalsIgnoreCase("Y")) {
            itemHolder.priceText.setVisibility(View.VISIBLE);
            itemHolder.priceText.setText(String.format("₹ %s", videoItem.videoPrice));
        } else {
            itemHolder.priceText.setVisibility(View.GONE);
        }
        // Integer.parseInt throws NumberFormatException unless totalViewer is a plain integer
        // string, for example "1500".
        itemHolder.viewsText.setText(CountFormatter.formatCount(Integer.parseInt(videoItem.totalViewer)));

        if (videoItem.premium.equalsIgnoreCase("Y")) {
            itemHolder.premiumBadge.setVisibility(View.VISIBLE);
        } else {
            itemHolder.premiumBadge.setVisibility(View.GONE);
        }


        Glide.with(fragment.getActivity())
                .load(videoItem.videoThumbnail)
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .into(itemHolder.thumbnail);


        // The listener holds this adapter so it can reach the fragment and start the details
        // activity from it.
        itemHolder.rootLayout.setOnClickListener(new AdapterTrailerClickListener(this, videoItem));
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int position) {
        // ListVideoHolder is an inner class, so it must be created through a VideoListFragment
        // instance with the fragment.new syntax.
        return fragment.new ListVideoHolder(LayoutInflater.from(fragment.getActivity()).inflate(R.layout.row_all_video_item
                , parent, false), null);
    }
}
