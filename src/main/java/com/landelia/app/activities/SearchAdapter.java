/*
 * Binds search results to rows of ActivitySearch.SearchViewHolder and attaches a trailer click
 * listener to each row. Premium items show a rupee price and a badge, and other items hide both.
 */
package com.landelia.app.activities;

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

public class SearchAdapter extends BaseFilterableAdapter<VideoItem, ActivitySearch.SearchViewHolder> {
    public final  ActivitySearch searchActivity;

    public SearchAdapter(ActivitySearch activitySearch, Context context, List<VideoItem> searchList) {
        super(context, searchList);
        this.searchActivity=activitySearch;
    }

    @Override
    public ActivitySearch.SearchViewHolder createItemViewHolder(ViewGroup parent,int i) {
        // SearchViewHolder is an inner class of ActivitySearch, so it is created through
        // searchActivity; the second constructor argument is always null here.
        return searchActivity.new SearchViewHolder(LayoutInflater .from(searchActivity).inflate(R.layout.row_home_latest_item_search, parent, false), null);}

@Override
public void bindItem(ActivitySearch.SearchViewHolder holder, int position, List<VideoItem> filteredItems) {

    ActivitySearch.SearchViewHolder videoViewHolder = (ActivitySearch.SearchViewHolder) holder;
    VideoItem video = filteredItems.get(videoViewHolder.getAdapterPosition());
    videoViewHolder.titleView.setText(video.title);
    videoViewHolder.genreView.setText(video.genre);
    videoViewHolder.yearView.setText(video.year);
    // premium must not be null. Any case of "Y" counts as premium, and price "199" shows as "₹
    // 199".
    if(video.premium.equalsIgnoreCase("Y")){
        videoViewHolder.priceView.setVisibility(View.VISIBLE);
        videoViewHolder.priceView.setText(String.format("\u20b9 %s", video.price));
    }else{
        // Hidden explicitly so that a recycled holder does not keep showing a premium item's
        // price.
        videoViewHolder.priceView.setVisibility(View.GONE);
    }
    // viewCount must be a decimal integer string, or parseInt throws a NumberFormatException while
    // the row is being bound.
    videoViewHolder.viewCountView.setText(CountFormatter.formatCount(Integer.parseInt(video.viewCount)));
    if(video.premium.equalsIgnoreCase("Y")){
        videoViewHolder.premiumBadgeView.setVisibility(View.VISIBLE);

    }else{
        // recycled holders must not keep the badge of a premium item
        videoViewHolder.premiumBadgeView.setVisibility(View.GONE);
    }

    // The thumbnail URL goes through the Glide chain into thumbnailView, with the launcher icon
    // passed to both i and e.
    com.bumptech.glide.Glide.with(searchActivity)
            .load(video.thumbnail)
            .placeholder(R.mipmap.ic_launcher)
            .error(R.mipmap.ic_launcher)
            .into(videoViewHolder.thumbnailView);
    // A new listener is set on every bind, replacing the old one, so a recycled row's trailer
    // button always opens the video it currently shows.
    videoViewHolder.trailerButton.setOnClickListener(new TrailerClickListener(this, video));

    }

}
