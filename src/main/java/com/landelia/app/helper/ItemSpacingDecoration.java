package com.landelia.app.helper;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same space, read from a dimension resource, on every side of each list item.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    public final int offset;

    public ItemSpacingDecoration(Context context, @DimenRes int offsetId) {
        this.offset = context.getResources().getDimensionPixelSize(offsetId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(offset, offset, offset, offset);
    }
}
