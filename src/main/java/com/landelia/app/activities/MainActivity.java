/*
 * Runs the app's main screen, where a toolbar, a side drawer and a bottom bubble tab bar all put
 * fragments into R.id.Container through showFragment, which also sets the toolbar title from the
 * fragment's tag. Drawer items can also open other activities, external intents or a logout
 * confirmation. The visibility of the login and logout items is recomputed from AppController in
 * onCreate, in onResume and after the sign-in result. Each time the activity resumes while the
 * user is logged in, it requests the user's status through RequestManager. onSuccess then clears
 * the local login state and launches sign-in again when that status is zero. Sign-in is always
 * launched through the launcher created by MyLifecycleObserver, so one callback can refresh the
 * drawer afterwards.
 */
package com.landelia.app.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.landelia.app.R;
import com.landelia.app.appcontroller.AppController;
import com.landelia.app.fragment.AllVideosFragment;
import com.landelia.app.fragment.CategoryFragment;
import com.landelia.app.fragment.FavoriteVideosFragment;
import com.landelia.app.fragment.HomeFragment;
import com.landelia.app.retrofit.ApiConstants;
import com.landelia.app.retrofit.RequestManager;
import com.landelia.app.retrofit.ResponseCallback;
import com.landelia.app.sessions.SessionManager;
import com.facebook.login.LoginManager;
import com.fxn.BubbleTabBar;
import com.fxn.OnBubbleClickListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements ResponseCallback {

    /**
     * Bottom tab bar whose listener, set in onCreate, maps menu ids to new fragments; selectTab
     * moves its highlight when navigation starts somewhere else.
     */
    public BubbleTabBar bubbleTabBar;
    public AppController appController;

    public Toolbar toolbar;
    public NavigationView navigationView;
    public DrawerLayout drawerLayout;
    public RequestManager apiClient;
    public SessionManager sessionManager;
    public GoogleSignInClient googleSignInClient;
    /**
     * Built when the field is initialised and requests the email scope; onCreate uses it to create
     * googleSignInClient, which both sign-out paths in onSuccess use.
     */
    public GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
    /**
     * Holds signInLauncher, which every path that opens ActivitySignInNew uses so that the result
     * callback can refresh the drawer's login and logout items.
     */
    public MyLifecycleObserver lifecycleObserver;


    /**
     * Only moves the tab highlight; the drawer and back handling call it after showFragment so the
     * bar matches the fragment they chose, using 0 for home, 1 for category and 3 for favourite.
     */
    public void selectTab(int item) {
        bubbleTabBar.setSelected(item, false);

    }


    /**
     * Places the fragment in R.id.Container under the given tag through a BackStackRecord, then
     * titles the toolbar with that same tag, so every caller's tag is also the visible title and
     * onBackPressed can read it back later.
     */
    public void showFragment(Fragment fragment, String tag, FragmentManager fragmentManager) {

        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }

        FragmentManager fm = fragmentManager;

        FragmentTransaction fr = fm.beginTransaction();
        fr.replace(R.id.Container, fragment, tag);
        fr.commit();

        setToolbarTitle(tag);

    }

    /**
     * Does nothing when L() yields null, so calls made before the toolbar is installed in onCreate
     * have no effect.
     */
    public void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Back handling works in three tiers: close an open start drawer, otherwise step back through
     * fragments when H().K() is not zero, otherwise ask before finishing the activity.
     */
    @Override
    public void onBackPressed() {

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {

            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (getSupportFragmentManager().getBackStackEntryCount() != 0) {

            String current_fram_tag = getSupportFragmentManager().findFragmentById(R.id.Container).getTag();

            // A fragment tagged "Video" or "Category" does not return to the previous entry; it
            // sends the user to a new HomeFragment titled with the app name and highlights tab 0.
            if (current_fram_tag.equals("Video") || current_fram_tag.equals("Category")) {

                super.onBackPressed();
                showFragment(new HomeFragment(), getString(R.string.app_name), getSupportFragmentManager());
                selectTab(0);
            } else {

                super.onBackPressed();
                // For any other tag, the title is read again from whatever fragment is now in
                // R.id.Container, relying on showFragment's rule that the tag is the title.
                setToolbarTitle(getSupportFragmentManager().findFragmentById(R.id.Container).getTag());
            }

        } else {

            // With nothing left to step back to, an exit confirmation appears; only the positive
            // button finishes the activity, and the negative one just closes the dialog.
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            build.setTitle(getString(R.string.app_name));
            build.setIcon(R.mipmap.ic_launcher);
            build.setMessage(getString(R.string.exit_msg));
            build.setPositiveButton(getString(R.string.exit_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            build.setNegativeButton(getString(R.string.exit_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            build.show();


        }


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The observer is created and attached early so that signInLauncher exists before any
        // drawer item or onSuccess tries to launch sign-in.
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // FLAG_SECURE blocks screenshots of this window and stops it from showing on non-secure
        // displays, and this covers every fragment hosted here.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_main);

        lifecycleObserver = new MyLifecycleObserver(getActivityResultRegistry());
        getLifecycle().addObserver(lifecycleObserver);


        googleSignInClient = GoogleSignIn.getClient(this, signInOptions);



        toolbar = findViewById(R.id.toolbar);
        bubbleTabBar = findViewById(R.id.bubbleTabBar);
        navigationView = findViewById(R.id.navigation_view);


        // AppController.instance is a shared static instance; the login checks in this class read
        // it to decide menu visibility and access to profile and subscription.
        appController = AppController.instance;
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The title starts empty and the up button is enabled; the first showFragment call
            // below replaces the title with the app name.
            getSupportActionBar().setTitle("");
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The activity serves as both context and ResponseCallback, so every reply to a request
        // made with apiClient arrives in onSuccess, onFailure or onLoadingChanged here.
        apiClient = new RequestManager(this, this);
        sessionManager = new SessionManager(MainActivity.this);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation button to the drawer, and syncState matches
        // its icon to the drawer's current open or closed state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();


        showFragment(new HomeFragment(), getString(R.string.app_name), getSupportFragmentManager());

        // Tapping a tab creates a new fragment each time; unlike the drawer, every tab uses the
        // app name as tag and title, and an id with no case does nothing.
        bubbleTabBar.addBubbleListener(new OnBubbleClickListener() {
            @Override
            public void onBubbleClick(int id) {
                switch (id) {
                    case R.id.menu_all_video:
                        AllVideosFragment movePostFragment = new AllVideosFragment();
                        showFragment(movePostFragment, getString(R.string.app_name), getSupportFragmentManager());
                        break;
                    case R.id.menu_category:
                        CategoryFragment categoryFragment = new CategoryFragment();
                        showFragment(categoryFragment, getString(R.string.app_name), getSupportFragmentManager());
                        break;
                    case R.id.menu_favorite:
                        FavoriteVideosFragment favoriteVideosFragment = new FavoriteVideosFragment();
                        showFragment(favoriteVideosFragment, getString(R.string.app_name), getSupportFragmentManager());
                        break;
                    case R.id.menu_home:
                        HomeFragment homeFragment = new HomeFragment();
                        showFragment(homeFragment, getString(R.string.app_name), getSupportFragmentManager());
                        break;
                }
            }
        });

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                drawerLayout.closeDrawers();

                int item_position = item.getItemId();

                // Fragment choices from the drawer also call selectTab so the bottom bar agrees;
                // category and favourite use their menu titles as tag and title, and home uses the
                // app name.
                switch (item_position) {
                    case R.id.menu_go_home:

                        HomeFragment home = new HomeFragment();
                        showFragment(home, getString(R.string.app_name), getSupportFragmentManager());
                        selectTab(0);
                        break;
                    case R.id.menu_go_category:
                        CategoryFragment categoryFragment = new CategoryFragment();
                        showFragment(categoryFragment, getString(R.string.menu_category), getSupportFragmentManager());
                        selectTab(1);
                        break;
                    case R.id.menu_go_favourite:
                        FavoriteVideosFragment favoriteVideosFragment = new FavoriteVideosFragment();
                        showFragment(favoriteVideosFragment, getString(R.string.menu_favorite), getSupportFragmentManager());
                        selectTab(3);
                        break;
                    case R.id.menu_go_subcription:
                        // Subscription and profile need a logged-in user; otherwise a toast
                        // appears and the listener returns false, so NavigationView does not mark
                        // the item as selected.
                        if (appController.isLoggedIn()) {
                            Intent intent = new Intent(getApplicationContext(), SubcriptionActivity.class);
                            startActivity(intent);

                        } else {
                            Toast.makeText(MainActivity.this, getString(R.string.login_require), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        break;

                    case R.id.menu_go_profile:

                        if (appController.isLoggedIn()) {
                            Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(MainActivity.this, getString(R.string.login_require), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        break;

                    case R.id.menu_go_login:

                        // Sign-in goes through the observer's launcher rather than startActivity,
                        // so the result callback can swap the login and logout items when it
                        // returns RESULT_OK.
                        Intent intent = new Intent(getApplicationContext(), ActivitySignInNew.class);
                        lifecycleObserver.signInLauncher.launch(intent, null);

                        break;
                    case R.id.menu_go_logout:

                        // Logout is confirmed in a dialog first; the drawer's handling ends here,
                        // and the positive and negative buttons each get their own listener built
                        // with this activity.
                        AlertDialog.Builder build = new AlertDialog.Builder(MainActivity.this);
                        build.setTitle(getString(R.string.menu_logout));
                        build.setMessage(getString(R.string.logout_msg));
                        build.setPositiveButton(R.string.exit_yes, new MainLogoutClickListener(MainActivity.this));
                        build.setNegativeButton(R.string.exit_no, new EmptyDialogClickListener(MainActivity.this));
                        build.setIcon(R.mipmap.ic_launcher);
                        build.show();


                        break;
                    case R.id.menu_go_rate:

                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        // The market scheme opens a store app directly; if no activity handles it,
                        // the same details page opens as a web address, so package com.landelia.app
                        // gives details?id=com.landelia.app.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        break;
                    case R.id.menu_go_share:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is share_msg followed directly by the package name, with
                        // no separator added here.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_msg) + getPackageName());
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                        break;
                    case R.id.menu_go_privacy:

                        // Web pages and the dialer open through implicit intents; if no app can
                        // handle them, the exception is only logged and the listener still returns
                        // true.
                        try {
                            Intent intent_p = new Intent("android.intent.action.VIEW", Uri.parse("https://videoapp.example/Privacy-Statement.php"));
                            startActivity(intent_p);
                        } catch (android.content.ActivityNotFoundException anfe) {

                            anfe.printStackTrace();
                        }
                        break;
                    case R.id.menu_contact_us:

                        try {
                            Intent intent_cu = new Intent("android.intent.action.VIEW", Uri.parse("https://videoapp.example/contact-us.php"));
                            startActivity(intent_cu);
                        } catch (android.content.ActivityNotFoundException anfe) {

                            anfe.printStackTrace();
                        }
                        break;
                    case R.id.Call_us:

                        try {
                            Intent intent_c = new Intent(Intent.ACTION_DIAL);
                            intent_c.setData(Uri.parse("tel:" + "5550100000"));
                            startActivity(intent_c);
                        } catch (android.content.ActivityNotFoundException anfe) {

                            anfe.printStackTrace();
                        }
                        break;


                }

                return true;
            }
        });

        // Exactly one of login and logout is visible, chosen from AppController; onResume and the
        // sign-in result repeat this block so the menu follows changes made in other activities.
        if (appController.isLoggedIn()) {
            navigationView.getMenu().findItem(R.id.menu_go_login).setVisible(false);
            navigationView.getMenu().findItem(R.id.menu_go_logout).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.menu_go_login).setVisible(true);
            navigationView.getMenu().findItem(R.id.menu_go_logout).setVisible(false);
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the search menu and connects its SearchView so that a submitted query opens
        // ActivitySearch with the text in the "search" extra.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) searchItem.getActionView();


        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean queryTextFocused) {
                // Losing focus collapses the action view and clears the text without submitting
                // it, so an abandoned search leaves no query behind.
                if (!queryTextFocused) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Starts ActivitySearch with the query and then clears focus, which fires the focus
            // listener above and collapses the field; it returns false.
            @Override
            public boolean onQueryTextSubmit(String query) {

                Intent intent = new Intent(MainActivity.this, ActivitySearch.class);
                intent.putExtra("search", query);
                startActivity(intent);
                searchView.clearFocus();
                return false;
            }

            // Returns false for every text change, so typing alone starts nothing here.
            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the notification item is handled here; every other item falls through to the
        // superclass.
        if (item.getItemId() == R.id.notification) {

            Intent sub = new Intent(this, NotificationActivity.class);
            startActivity(sub);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        // onResume runs again after returning from any started activity, so it highlights home in
        // the drawer again and recomputes login and logout visibility.
        super.onResume();
        if (navigationView != null) {


            navigationView.setCheckedItem(R.id.menu_go_home);

            if (appController.isLoggedIn()) {
                navigationView.getMenu().findItem(R.id.menu_go_login).setVisible(false);
                navigationView.getMenu().findItem(R.id.menu_go_logout).setVisible(true);
            } else {
                navigationView.getMenu().findItem(R.id.menu_go_login).setVisible(true);
                navigationView.getMenu().findItem(R.id.menu_go_logout).setVisible(false);
            }
        }


        // While logged in, asks for the user's status on every resume. The URL is userStatusUrl,
        // then the stored user_id, "&user_token=" and the stored token; for example, id 7 and
        // token abc give userStatusUrl + "7&user_token=abc". The tag is userStatusUrl itself, and
        // onSuccess matches it.
        if (AppController.instance.isLoggedIn() && apiClient != null) {
            String url = ApiConstants.userStatusUrl + sessionManager.getString("user_id") + "&user_token=" + sessionManager.getString("user_token");
            String tag_string_req = ApiConstants.userStatusUrl;
            apiClient.get(url, tag_string_req, false);
        } else if (apiClient == null && AppController.instance.isLoggedIn()) {

            // The fallback builds a new RequestManager with this activity as its callback, so the
            // reply still reaches onSuccess.
            RequestManager requestManager = new RequestManager(this, this);

            String url = ApiConstants.userStatusUrl + sessionManager.getString("user_id") + "&user_token=" + sessionManager.getString("user_token");
            String tag_string_req = ApiConstants.userStatusUrl;
            requestManager.get(url, tag_string_req, false);
        }

    }

    @Override
    public void onSuccess(Object requestType, JSONObject response) {

        // Replies are routed by comparing requestType with the tag given when the request was
        // made: userStatusUrl for the status check and logoutUrl for logout.
        if (requestType.equals(ApiConstants.userStatusUrl)) {
            try {
                JSONArray array = response.getJSONArray("ALL_IN_ONE_VIDEO");

                // ApiConstants.userStatus is overwritten for each element, so after the loop it
                // holds the last element's "success" value; both branches store the same value,
                // and the "msg" check changes nothing else.
                for (int i = 0; i < array.length(); i++) {

                    JSONObject object = array.getJSONObject(i);

                    if (object.has("msg")) {
                        String msg = object.get("msg").toString();
                        ApiConstants.userStatus = object.getInt("success");

                    } else {
                        ApiConstants.userStatus = object.getInt("success");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A status of 0 starts a full local sign-out and opens sign-in again. If the array was
            // empty or parsing threw, userStatus keeps whatever value it held before this reply.
            if (ApiConstants.userStatus == 0) {
                Toast.makeText(this, getString(R.string.error_login_failed), Toast.LENGTH_LONG).show();
                googleSignInClient.signOut();
                // AppController and the session are cleared before sign-in starts, so the result
                // callback and the next onResume see the user as logged out.
                appController.setLoggedIn(false);
                sessionManager.clearSession();
                LoginManager.getInstance().logOut();
                Intent j = new Intent(getApplicationContext(), ActivitySignInNew.class);
                this.lifecycleObserver.signInLauncher.launch(j, null);
            }


        } else if (requestType.equals(ApiConstants.logoutUrl)) {

            try {
                JSONArray array = response.getJSONArray("ALL_IN_ONE_VIDEO");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // For logout, only elements whose success is 1 trigger the local sign-out;
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing ActivitySignInNew forward and
                    // clears the activities above it.
                    if (object.getInt("success") == 1) {

                        ApiConstants.userStatus = object.getInt("success");

                        googleSignInClient.signOut();
                        appController.setLoggedIn(false);
                        sessionManager.clearSession();
                        LoginManager.getInstance().logOut();
                        Intent j = new Intent(getApplicationContext(), ActivitySignInNew.class);
                        j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        this.lifecycleObserver.signInLauncher.launch(j, null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Failures and loading changes are ignored, so a failed status check leaves the user logged in
     * and userStatus unchanged.
     */
    @Override
    public void onFailure(Object requestType, Throwable error) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }


    /**
     * An inner class, so its callback can read the enclosing activity's appController and
     * navigationView; registration happens in its onCreate, using the activity's B.
     */
    public class MyLifecycleObserver implements DefaultLifecycleObserver {

        public ActivityResultLauncher<Intent> signInLauncher;

        public MyLifecycleObserver(@androidx.annotation.NonNull ActivityResultRegistry registry) {

        }


        @Override
        public void onCreate(@androidx.annotation.NonNull LifecycleOwner owner) {
            // The launcher is registered under the key "Sign" and signInLauncher stays null until
            // this callback runs, so it must run before any launch call.
            signInLauncher = getActivityResultRegistry().register("Sign", owner, new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {

                @Override
                public void onActivityResult(ActivityResult result) {

                    // Refresh the login/logout menu items once sign-in returns successfully
                    if (result.getResultCode() == Activity.RESULT_OK) {

                        // A cancelled sign-in skips this refresh; onResume still recomputes the
                        // same items when the activity returns to the foreground.
                        if (appController.isLoggedIn()) {
                            navigationView.getMenu().findItem(R.id.menu_go_login).setVisible(false);
                            navigationView.getMenu().findItem(R.id.menu_go_logout).setVisible(true);
                        } else {
                            navigationView.getMenu().findItem(R.id.menu_go_login).setVisible(true);
                            navigationView.getMenu().findItem(R.id.menu_go_logout).setVisible(false);
                        }

                    }
                }
            });
        }
    }
}
