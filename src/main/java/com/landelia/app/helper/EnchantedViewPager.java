package com.landelia.app.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.landelia.app.R;

/**
 * A ViewPager that shows the edges of its neighbouring pages and, once configurePadding() was
 * called, shrinks the pages that slide away from the centre (and fades them while alphaEnabled).
 * The adapter tags each page's view with POSITION_TAG + its position so that the pager finds it.
 */
public class EnchantedViewPager extends ViewPager {

    public static final String POSITION_TAG = "ENCHANTED_VIEWPAGER_POSITION";
    public static final float SMALLEST_SCALE = 0.85f;
    public static final float SMALLEST_ALPHA = 0.5f;

    public boolean scaleEnabled;
    public boolean alphaEnabled = true;

    public EnchantedViewPager(Context context) {
        this(context, null);
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (scaleEnabled) {
                    shape(position, 1f - positionOffset);
                    shape(position + 1, positionOffset);
                }
            }
        });
    }

    /** Pads the pager by the page margin so that the neighbouring pages peek in, and scales pages. */
    public void configurePadding() {
        int margin = getResources().getDimensionPixelSize(R.dimen.viewpager_page_margin);
        setPadding(margin, 0, margin, 0);
        setClipToPadding(false);
        setPageMargin(margin / 2);
        scaleEnabled = true;
    }

    /** A share of 1 is the page in the centre, 0 a page fully beside it. */
    private void shape(int position, float share) {
        View page = findViewWithTag(POSITION_TAG + position);
        if (page == null) {
            return;
        }
        float scale = SMALLEST_SCALE + (1f - SMALLEST_SCALE) * share;
        page.setScaleX(scale);
        page.setScaleY(scale);
        if (alphaEnabled) {
            page.setAlpha(SMALLEST_ALPHA + (1f - SMALLEST_ALPHA) * share);
        }
    }
}
