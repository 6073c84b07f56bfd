/*
 * Launches the main screen, takes the home fragment from its container, and checks that the
 * slider, the latest and all-video rows, the category chips and the per-category sections are
 * filled from the server's fixture data. setUp waits for sliderAdapter to be set, which the tests
 * treat as the sign that the home data has arrived. shown() reports whichever fragment the
 * container holds, so navigation is checked through it. After each onBackPressed the tests fetch
 * the home fragment again and repeat the data wait.
 */
package com.landelia.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.landelia.app.AppHost;
import com.landelia.app.R;
import com.landelia.app.TestServer;
import com.landelia.app.activities.MainActivity;
import com.landelia.app.retrofit.ApiConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen's slider, rows and category sections, filled from the server. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private final AppHost host = new AppHost();
    private MainActivity main;
    private HomeFragment home;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        main = (MainActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        home = (HomeFragment) shown();
        host.runUntil(() -> home.sliderAdapter != null);
    }

    private Fragment shown() {
        // Looks the fragment up in the Container view on every call, so the result follows
        // fragment replacements.
        return main.getSupportFragmentManager().findFragmentById(R.id.Container);
    }

    private String text(int id) {
        // The counter views are found from the activity's view tree, not from the fragment.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsAndSectionsShowTheServersVideos() throws Exception {
        // Fixture counts: 3 featured videos, 5 latest, 6 in all and 3 categories.
        assertEquals("featured videos", 3, home.sliderAdapter.getCount());
        assertEquals("5 Videos", text(R.id.txt_latest_video_no));
        assertEquals("6 Videos", text(R.id.txt_all_video_no));
        assertEquals("3 Categories", text(R.id.txt_cat_video_no));
        assertEquals(5, home.latestRecyclerView.getAdapter().getItemCount());
        assertEquals(6, home.allRecyclerView.getAdapter().getItemCount());

        RecyclerView sections = home.categoryListRecyclerView;
        assertEquals(3, sections.getAdapter().getItemCount());
        // Section position 1 is Comedy; the cast gives access to the holder's views.
        HomeFragment.CategorySectionViewHolder comedy = (HomeFragment.CategorySectionViewHolder) sections.findViewHolderForAdapterPosition(1);
        assertEquals("Comedy", comedy.titleText.getText().toString());
        assertEquals("2 Videos", comedy.countText.getText().toString());
        HomeFragment.VideoViewHolder first = (HomeFragment.VideoViewHolder) comedy.videoRecyclerView.findViewHolderForAdapterPosition(0);
        assertEquals("The Borrowed Bicycle", first.titleText.getText().toString());
        assertEquals("980", first.viewCountText.getText().toString());

        // The page before the wait; 5_100 is just over five seconds, and the assertion expects
        // exactly one automatic advance in that time.
        int page = home.viewPager.getCurrentItem();
        host.run(5_100);
        assertEquals("the slider moves on by itself", page + 1, home.viewPager.getCurrentItem());
    }

    @Test
    public void moreButtonsOpenTheirLists() throws Exception {
        main.findViewById(R.id.btn_latest_video).performClick();
        host.run(300);
        assertTrue(shown() instanceof LatestVideosFragment);
        assertEquals("Latest Videos", AppHost.title(main));

        main.onBackPressed();
        host.run(300);
        // Back returns to home, so the reference and the data wait are renewed before the next
        // button is tapped.
        home = (HomeFragment) shown();
        host.runUntil(() -> home.sliderAdapter != null);
        main.findViewById(R.id.btn_cat_video).performClick();
        host.run(300);
        assertTrue(shown() instanceof CategoryFragment);
        assertEquals("Category", AppHost.title(main));
        // The category screen also selects the second tab of the bottom bar.
        assertTrue(main.bubbleTabBar.getChildAt(1).isSelected());
    }

    @Test
    public void categoryChipsAndSectionsOpenThatCategorysVideos() throws Exception {
        // Tapping the third chip must store category id 3 in the static selected id and open that
        // category's list tagged Drama.
        AppHost.tap(home.categoryRecyclerView, 2);
        host.run(300);
        assertTrue(shown() instanceof VideoListFragment);
        assertEquals("3", ApiConstants.selectedCategoryId);
        assertEquals("Drama", shown().getTag());

        main.onBackPressed();
        host.run(300);
        home = (HomeFragment) shown();
        host.runUntil(() -> home.sliderAdapter != null);
        HomeFragment.CategorySectionViewHolder action = (HomeFragment.CategorySectionViewHolder) home.categoryListRecyclerView.findViewHolderForAdapterPosition(0);
        // The first section's More button does the same for Action, id 1.
        action.moreButton.performClick();
        host.run(300);
        assertTrue(shown() instanceof VideoListFragment);
        assertEquals("1", ApiConstants.selectedCategoryId);
        assertEquals("Action", shown().getTag());
    }
}
