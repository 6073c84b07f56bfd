/*
 * Checks the start-up version check against the test server. An equal version moves on to the main
 * screen, a higher one shows an update dialog that leads to the store, and an unreachable server
 * shows a no-connection dialog. launchOnline starts the splash and then sends the sticky
 * connectivity broadcast. The version setting lives on the shared server and is put back to 1
 * after every test.
 */
package com.landelia.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.landelia.app.AppHost;
import com.landelia.app.TestServer;
import com.landelia.app.retrofit.ApiConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The version gate at start-up. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @After
    public void restoreVersion() {
        // The same-version test relies on version 1, so the value of 7 set by the update test must
        // not carry over to a later test.
        TestServer.server.settings().addProperty("version", 1);
    }

    private void launchOnline() {
        host.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // A sticky broadcast also reaches receivers registered after it was sent, so the splash
        // gets the connectivity action whenever it registers.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void sameVersionGoesToTheMainScreenAfterOneSecond() throws Exception {
        launchOnline();
        host.runUntil(() -> host.top(MainActivity.class) != null);
        host.run(100);
        // Once the splash has finished, the main screen is the only one left on the host's stack.
        assertEquals("the splash finished", 1, host.stack.size());
    }

    @Test
    public void higherServerVersionAsksForTheUpdateAndStays() throws Exception {
        TestServer.server.settings().addProperty("version", 7);
        launchOnline();
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        // Two more seconds run after the dialog appears, to show that the screen does not move on
        // while the dialog is up.
        host.run(2_000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("A new version of the app is available. Please update to continue.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNotNull(host.top(SplashActivity.class));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(100);
        // The positive button starts a store intent outside the app, recorded in host.outside, and
        // leaves no screen on top.
        assertEquals("market://details?id=com.landelia.app", host.outside.get(0).getDataString());
        assertNull(host.top());
    }

    @Test
    public void aReplyWithAnotherStatusStillGoesToTheMainScreen() throws Exception {
        SplashActivity splash = (SplashActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // A status 0 reply with no version is passed straight to the success callback, with no
        // network; the splash must still move on.
        splash.onSuccess(ApiConstants.appVersionUrl, new JSONObject("{\"status\":\"0\",\"msg\":\"No version\"}"));
        host.runUntil(() -> host.top(MainActivity.class) != null);
    }

    @Test
    public void unreachableServerShowsTheNoInternetDialog() throws Exception {
        String versionUrl = ApiConstants.appVersionUrl;
        // Port 1 on loopback is used so the request cannot reach the test server; finally restores
        // the static URL even if the wait fails, because other tests read it.
        ApiConstants.appVersionUrl = "http://127.0.0.1:1/api/app_version";
        try {
            launchOnline();
            host.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            ApiConstants.appVersionUrl = versionUrl;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("No Internet Connection available.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertNull("Ok finishes the app", host.top());
    }
}
