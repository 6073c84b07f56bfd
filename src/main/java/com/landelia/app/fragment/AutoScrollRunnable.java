/*
 * Turns a HomeFragment's slider pager one page every 2500 ms, wrapping at the end, by reposting a
 * fresh copy of itself; the fragment's currentPage counter carries the position between runs.
 */
package com.landelia.app.fragment;

import android.util.Log;

import androidx.viewpager.widget.ViewPager;

public class AutoScrollRunnable implements Runnable {
    public final HomeFragment fragment;
    public final ViewPager viewPager;

    public AutoScrollRunnable(HomeFragment fragment, ViewPager viewPager) {
        this.fragment = fragment;
        this.viewPager = viewPager;
    }

    @Override
    public void run() {
        try {
            if (this.fragment.sliderAdapter != null && this.viewPager.getAdapter().getCount() > 0) {
                // With 3 slides and currentPage 4, page is 4 % 3 = 1 and currentPage becomes 5.
                int page = this.fragment.currentPage % this.fragment.sliderAdapter.getCount();
                ++this.fragment.currentPage;
                this.viewPager.setCurrentItem(page);

                // A null slider adapter, an empty pager or a thrown exception ends the loop, since
                // nothing reposts it then.
                this.viewPager.postDelayed(new AutoScrollRunnable(this.fragment, this.viewPager), 2500L);
            }
        } catch (Exception e) {
            Log.e("TAG", "auto scroll pager error.", e);
        }
    }
}
