/*
 * Drives the app's list screens under Robolectric. Each test launches the main activity through an
 * AppHost, clicks a menu or home button, lets the host run for a set time, and then reads the
 * RecyclerView inside whatever fragment fills R.id.Container. The helpers shown, list and row look
 * the fragment up again on every call, so after a navigation they read the new screen rather than
 * an old one. Counts, titles and prices are checked against the fixed catalogue that TestServer
 * replies with. One test builds a filterable adapter on its own to check its filter without any
 * screen.
 */
package com.landelia.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.landelia.app.AppHost;
import com.landelia.app.R;
import com.landelia.app.TestServer;
import com.landelia.app.adapter.BaseFilterableAdapter;
import com.landelia.app.activities.ActivityTrailerDetails;
import com.landelia.app.activities.MainActivity;
import com.landelia.app.retrofit.ApiConstants;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The list screens: categories, one category, all videos, latest and favourites. */
@RunWith(RobolectricTestRunner.class)
public class VideoListsTest {

    /**
     * Launches the activities under test and is given a run call after every action, so each
     * assertion reads state only after replies and fragment changes have had time to land.
     */
    private final AppHost host = new AppHost();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Every count asserted below, such as 3 categories or 6 videos, holds only against this
        // server's fixed data.
        TestServer.start();
    }

    private void openMain() throws InterruptedException {
        // The cast holds because launch is handed an intent for MainActivity. The 300 ms run lets
        // the home screen settle before any click.
        main = (MainActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        host.run(300);
    }

    /**
     * Not cached, so after a tap that swaps fragments this returns the new one.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.Container);
    }

    private RecyclerView list() {
        return shown().getView().findViewById(R.id.rv_video);
    }

    /**
     * findViewByPosition returns null for a row that is not laid out, so callers only ask for
     * positions near the top, such as 0 and 1.
     */
    private String row(int position, int id) {
        return ((TextView) list().getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    @Test
    public void categoriesOpenOneCategorysVideos() throws Exception {
        openMain();
        main.findViewById(R.id.menu_category).performClick();
        host.run(300);
        // Three categories are expected, and row 1 is the one tapped next.
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("Comedy", row(1, R.id.text));

        // Tapping a category replaces the screen with a VideoListFragment, and list() now resolves
        // to that fragment's RecyclerView.
        AppHost.tap(list(), 1);
        host.run(300);
        assertTrue(shown() instanceof VideoListFragment);
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("The Borrowed Bicycle", row(0, R.id.text));
        assertEquals("Office Picnic", row(1, R.id.text));
        assertEquals("₹ 29", row(1, R.id.text_price));
    }

    @Test
    public void allAndLatestVideosListTheirVideos() throws Exception {
        openMain();
        main.findViewById(R.id.menu_all_video).performClick();
        host.run(300);
        assertEquals(6, list().getAdapter().getItemCount());
        assertEquals("Night Relay", row(1, R.id.text));
        assertEquals("2.3K", row(1, R.id.text_view));
        // The badge is checked on a premium row (1) and a free row (0), so a badge shown on every
        // row or on none would fail either way.
        assertEquals(View.VISIBLE, list().getLayoutManager().findViewByPosition(1).findViewById(R.id.premium).getVisibility());
        assertEquals(View.GONE, list().getLayoutManager().findViewByPosition(0).findViewById(R.id.premium).getVisibility());

        // Latest videos is reached from a button on the home screen, so the test returns home
        // first.
        main.findViewById(R.id.menu_home).performClick();
        host.run(300);
        main.findViewById(R.id.btn_latest_video).performClick();
        host.run(300);
        assertEquals(5, list().getAdapter().getItemCount());
        assertEquals("newest first", "The Last Ferry", row(0, R.id.text));
        // Clicking the row's root layout is expected to record video 6 as selected and to open the
        // trailer details on top.
        list().getLayoutManager().findViewByPosition(0).findViewById(R.id.rootLayout).performClick();
        host.run(100);
        assertEquals("6", ApiConstants.selectedVideoId);
        assertTrue(host.top() instanceof ActivityTrailerDetails);
    }

    @Test
    public void aFailureThatArrivesAfterTheListIsLeftIsDropped() throws Exception {
        // The test passes as long as the late onFailure call throws nothing once its host activity
        // is gone.
        openMain();
        main.findViewById(R.id.menu_category).performClick();
        host.run(300);
        AppHost.tap(list(), 1);
        host.run(300);
        VideoListFragment category = (VideoListFragment) shown();
        // Destroys the activity holding the fragment while the test still holds the fragment
        // object, which is the state a reply arriving late would find.
        host.stack.get(0).controller.pause().stop().destroy();
        category.onFailure(ApiConstants.categoryByIdUrl, new java.io.IOException("timed out"));
    }

    @Test
    public void theFilterMatchesEachItemsTextAndChangesTheListWhenItPublishes() throws Exception {
        BaseFilterableAdapter<String, RecyclerView.ViewHolder> adapter = new BaseFilterableAdapter<String, RecyclerView.ViewHolder>(
                RuntimeEnvironment.getApplication(), Arrays.asList("Harbour Chase", "Night Relay", "Office Picnic")) {
            // bindItem and createItemViewHolder are left empty because no RecyclerView binds this
            // adapter. Only items and getItemCount are read.
            @Override
            public void bindItem(RecyclerView.ViewHolder holder, int position, List<String> list) {
            }

            @Override
            public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
                return null;
            }
        };
        Filter filter = adapter.getFilter();
        // the half of filter() that runs on its worker thread leaves the shown list alone
        Method performFiltering = filter.getClass().getMethod("performFiltering", CharSequence.class);
        // getMethod finds only public methods, so this relies on the adapter's filter declaring
        // performFiltering public. setAccessible also lets it be called when that class is not
        // itself public, as with an anonymous class.
        performFiltering.setAccessible(true);
        performFiltering.invoke(filter, "RELAY");
        // Still 3: the matching done in performFiltering must not touch the adapter's items.
        assertEquals(3, adapter.getItemCount());
        filter.filter("RELAY");
        // filter() posts its publish step to the main looper, so items only change after idle runs
        // it. RELAY matching Night Relay shows the match ignores case.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Night Relay"), adapter.items);
    }

    @Test
    public void aRowReusedForAFreeVideoShowsNoPremiumBadge() throws Exception {
        openMain();
        main.findViewById(R.id.btn_latest_video).performClick();
        host.run(300);
        list().setItemViewCacheSize(0); // rows leaving the screen are rebound at once, as in a long list
        int freeRows = 0;
        // Scrolls 20 steps of 60 pixels and checks every attached row after each step, so recycled
        // views get rebound many times.
        for (int step = 0; step < 20; step++) {
            list().scrollBy(0, 60);
            host.run(50);
            for (int i = 0; i < list().getChildCount(); i++) {
                View child = list().getChildAt(i);
                // A hidden price marks a free video. For those rows the badge must be hidden too,
                // even when the view last showed a premium video.
                if (child.findViewById(R.id.text_price).getVisibility() == View.GONE) {
                    freeRows++;
                    assertEquals(View.GONE, child.findViewById(R.id.premium).getVisibility());
                }
            }
        }
        // Requiring more than 3 free rows keeps the loop from passing only because it never met
        // one.
        assertTrue(freeRows > 3);
    }

    @Test
    public void favouritesListTheSignedInUsersVideos() throws Exception {
        openMain();
        main.findViewById(R.id.menu_favorite).performClick();
        host.run(300);
        // Before any sign-in, the favourites screen shows its empty message and no list.
        assertEquals("No favourite videos yet", ((TextView) shown().getView().findViewById(R.id.txt_no)).getText().toString());
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.txt_no).getVisibility());

        // Signs in and opens video 4's details directly. It favourites the video only if it is not
        // one already, so the test holds whether or not the server kept that favourite from an
        // earlier run.
        TestServer.signIn(host, "vikram@example.com", "vikram1234");
        ApiConstants.selectedVideoId = "4";
        ActivityTrailerDetails details = (ActivityTrailerDetails) host.launch(new Intent(main, ActivityTrailerDetails.class));
        // favourite is only read once video has loaded, so the test waits for that first.
        host.runUntil(() -> details.video != null);
        if (!details.favourite) {
            details.favouriteButton.performClick();
            host.runUntil(() -> details.favourite);
        }
        details.finish();
        host.run(100);
        // Reopening favourites fetches the signed-in user's list again. Any row may hold the
        // title, since this test does not fix the order.
        main.findViewById(R.id.menu_favorite).performClick();
        host.run(300);
        boolean listed = false;
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            listed |= row(i, R.id.text).equals("Office Picnic");
        }
        assertTrue(listed);
    }
}
