/*
 * Binds VideoItem data into the list rows of a LatestVideosFragment: title, category, duration, a
 * formatted view count and a Glide-loaded thumbnail, plus price and premium badge only for premium
 * items. Each bind attaches an AllTrailerClickListener, which reaches the fragment through the
 * owner field to open the item.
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

public class AllVideoAdapter extends BaseFilterableAdapter<VideoItem, LatestVideosFragment.VideoListViewHolder> {

    public final LatestVideosFragment owner;

    public AllVideoAdapter(LatestVideosFragment owner, Context context, List<VideoItem> items) {
        super(context, items);
        this.owner = owner;
    }

    @Override
    public void bindItem(LatestVideosFragment.VideoListViewHolder viewHolder, int position, List<VideoItem> items) {
        LatestVideosFragment.VideoListViewHolder mainHolder = (LatestVideosFragment.VideoListViewHolder) viewHolder; // holder
        VideoItem category = items.get(mainHolder.getAdapterPosition()); // list
        mainHolder.titleText.setText(category.title);
        mainHolder.categoryText.setText(category.categoryName);
        mainHolder.timeText.setText(category.duration);
        // A premium value of "Y" or "y" shows the price after the escaped currency sign and a
        // space, so price "99" gives the sign then " 99"; any other value hides the price.
        if (category.premium.equalsIgnoreCase("Y")) {
            mainHolder.priceText.setVisibility(View.VISIBLE);
            mainHolder.priceText.setText(String.format("\u20b9 %s", category.price));
        } else {
            mainHolder.priceText.setVisibility(View.GONE);
        }

        // views has to be a decimal integer string; anything else makes parseInt throw
        // NumberFormatException while binding.
        mainHolder.viewsText.setText(CountFormatter.formatCount(Integer.parseInt(category.views)));
        // Reset to GONE before the check because holders are reused; a row last bound to a premium
        // item would otherwise keep its badge.
        mainHolder.premiumLayout.setVisibility(View.GONE);
        if (category.premium.equalsIgnoreCase("Y")) {
            mainHolder.premiumLayout.setVisibility(View.VISIBLE);
        }
        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> reqBuilder = com.bumptech.glide.Glide.with(owner.getActivity())
                .load(category.thumbnail)
                .placeholder(R.mipmap.ic_launcher);

        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> thumbnailRequest = reqBuilder
                .error(R.mipmap.ic_launcher);

        thumbnailRequest.into(mainHolder.thumbnail);

        // A fresh listener per bind keeps a recycled row opening the item it now shows.
        mainHolder.rootLayout.setOnClickListener(new AllTrailerClickListener(this, category));
    }

    @Override
    public LatestVideosFragment.VideoListViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return owner.new VideoListViewHolder(LayoutInflater.from(owner.getActivity()).inflate(R.layout.row_all_video_item, parent, false), null);
    }
}
