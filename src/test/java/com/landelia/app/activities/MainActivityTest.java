package com.landelia.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.landelia.app.AppHost;
import com.landelia.app.R;
import com.landelia.app.TestServer;
import com.landelia.app.fragment.CategoryFragment;
import com.landelia.app.fragment.FavoriteVideosFragment;
import com.landelia.app.fragment.HomeFragment;
import com.landelia.app.fragment.AllVideosFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's shell: tabs, drawer, toolbar menu and back handling. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new test object per test, so every test starts with an empty back stack.
     */
    private final AppHost host = new AppHost();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Must come before MainActivity loads, because the app reads the server address from
        // ApiConstants.
        TestServer.start();
        main = (MainActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // 300 ms of the app's clock, six host steps, lets the first fragment and its loads settle.
        host.run(300);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.Container);
    }

    private void drawer(int id) throws InterruptedException {
        // Fires the item as if tapped. The following run lets fragment transactions commit and
        // lets the host start or record any intent the item sent.
        main.navigationView.getMenu().performIdentifierAction(id, 0);
        host.run(300);
    }

    @Test
    public void bottomTabsAndDrawerItemsShowTheirFragments() throws Exception {
        assertTrue(shown() instanceof HomeFragment);
        assertEquals("Landelia", AppHost.title(main));
        // tabs[i] must show fragments[i]; ending on the home tab restores the starting state
        // before the drawer checks.
        int[] tabs = {R.id.menu_category, R.id.menu_all_video, R.id.menu_favorite, R.id.menu_home};
        Class<?>[] fragments = {CategoryFragment.class, AllVideosFragment.class, FavoriteVideosFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            host.run(300);
            assertTrue(fragments[i].isInstance(shown()));
        }

        drawer(R.id.menu_go_favourite);
        assertTrue(shown() instanceof FavoriteVideosFragment);
        assertEquals("Favourites", AppHost.title(main));
        // Drawer choices also move the tab highlight: favourite at child 3, category at 1, home at
        // 0.
        assertTrue("tab 3 highlighted", main.bubbleTabBar.getChildAt(3).isSelected());
        drawer(R.id.menu_go_category);
        assertTrue(shown() instanceof CategoryFragment);
        assertEquals("Category", AppHost.title(main));
        assertTrue(main.bubbleTabBar.getChildAt(1).isSelected());
        drawer(R.id.menu_go_home);
        assertTrue(shown() instanceof HomeFragment);
        assertTrue(main.bubbleTabBar.getChildAt(0).isSelected());
    }

    @Test
    public void subscriptionAndProfileNeedASignedInUser() throws Exception {
        drawer(R.id.menu_go_subcription);
        assertEquals("Please sign in first", ShadowToast.getTextOfLatestToast());
        drawer(R.id.menu_go_profile);
        // With no signed-in user, profile starts nothing, so only MainActivity stays on the stack.
        assertEquals(1, host.stack.size());
        assertTrue(main.navigationView.getMenu().findItem(R.id.menu_go_login).isVisible());

        drawer(R.id.menu_go_login);
        assertNotNull("sign-in opens for a result", host.top(ActivitySignInNew.class));
    }

    @Test
    public void rateShareAndContactItemsAskOtherApps() throws Exception {
        for (int id : new int[] {R.id.menu_go_rate, R.id.menu_go_share, R.id.menu_go_privacy, R.id.menu_contact_us, R.id.Call_us}) {
            drawer(id);
        }
        // Each item sent one intent that names no activity of this app, so outside index i belongs
        // to the i-th item above.
        assertEquals("market://details?id=com.landelia.app", host.outside.get(0).getDataString());
        assertEquals(Intent.ACTION_SEND, host.outside.get(1).getAction());
        assertEquals("Watch videos on Landelia: https://play.google.com/store/apps/details?id=com.landelia.app",
                host.outside.get(1).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://videoapp.example/Privacy-Statement.php", host.outside.get(2).getDataString());
        assertEquals("https://videoapp.example/contact-us.php", host.outside.get(3).getDataString());
        assertEquals("tel:5550100000", host.outside.get(4).getDataString());
    }

    @Test
    public void backGoesHomeFromVideosThenAsksBeforeLeaving() throws Exception {
        main.findViewById(R.id.btn_all_video).performClick();
        host.run(300);
        assertTrue(shown() instanceof AllVideosFragment);
        assertEquals("Video", AppHost.title(main));
        assertTrue(main.bubbleTabBar.getChildAt(2).isSelected());

        // Back from a non-home tab returns to home instead of leaving.
        main.onBackPressed();
        host.run(300);
        assertTrue(shown() instanceof HomeFragment);
        assertTrue(main.bubbleTabBar.getChildAt(0).isSelected());

        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit the app?", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        // Declining does not finish the activity, so the host keeps it on the stack.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.run(100);
        assertEquals(1, host.stack.size());
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming finishes MainActivity; the host's step pops it, leaving an empty stack.
        host.run(100);
        assertNull(host.top());
    }

    @Test
    public void searchAndNotificationsOpenTheirScreens() throws Exception {
        MenuItem search = main.toolbar.getMenu().findItem(R.id.search);
        // Expanding first mirrors a user opening search; submit true fires the query submit
        // listener.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("ferry", true);
        host.run(300);
        ActivitySearch results = host.top(ActivitySearch.class);
        assertEquals("ferry", results.getIntent().getStringExtra("search"));

        // Finishing search lets the host pop it and resume MainActivity, whose toolbar menu is
        // used next.
        results.finish();
        host.run(100);
        main.onOptionsItemSelected(main.toolbar.getMenu().findItem(R.id.notification));
        host.run(300);
        assertNotNull(host.top(NotificationActivity.class));
    }
}
