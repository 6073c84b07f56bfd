/*
 * Shows an animated splash screen while it checks the installed app version against a version
 * number from the server, then either prompts for an update or moves on to MainActivity. onResume
 * registers the connectivity receiver and sets this activity as its static listener. A connected
 * event sends the version request, and a disconnected one shows a dialog that closes the activity.
 * Replies come back through onSuccess and onFailure, the ResponseCallback methods, because the
 * activity passes itself to RequestManager. Navigation is posted on a handler with a 1000 ms delay
 * and cancelled in onPause, so leaving the screen during that delay stops the jump to
 * MainActivity.
 */
package com.landelia.app.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.landelia.app.R;
import com.landelia.app.appcontroller.AppController;
import com.landelia.app.internetconnectivity.ConnectivityReceiver;
import com.landelia.app.retrofit.ApiConstants;
import com.landelia.app.retrofit.RequestManager;
import com.landelia.app.retrofit.ResponseCallback;

import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class SplashActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityListener, ResponseCallback {

    /**
     * Created in the constructor, registered in onResume and unregistered in onPause, so each
     * resume must be matched by exactly one pause.
     */
    public BroadcastReceiver connectivityReceiver;
    public Handler handler;
    /**
     * Built in onCreate and only ever posted with a 1000 ms delay; it starts MainActivity and
     * finishes the splash so Back does not return here.
     */
    public Runnable navigateToMainRunnable;
    public RequestManager versionChecker;

    public SplashActivity() {
        this.connectivityReceiver = new ConnectivityReceiver();
    }

    public final void showNoInternetDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For the button installed by setPositiveButton, the listener receives -1, so only
                // "Ok" closes the app.
                if (which == -1) {
                    dialog.dismiss();
                    SplashActivity.this.finish();
                }
            }
        };
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        // Skips the dialog when the activity is already closing, since showing a window over a
        // finishing activity can fail.
        if (!isFinishing()) {
            builder.setMessage("No Internet Connection available.");
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", listener);
            builder.show();
        }
    }

    public void showUpdateDialog(final String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("New Update Available");
        alertDialog.setMessage(message);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setIcon(R.drawable.icon_update);
        alertDialog.setCancelable(false);
        alertDialog.setButton(-1, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Tries the store app's market: scheme first; if no app handles it, the catch
                    // opens the web store page for the same package name.
                    SplashActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + SplashActivity.this.getPackageName())));
                    SplashActivity.this.finish();
                } catch (ActivityNotFoundException e) {
                    SplashActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + SplashActivity.this.getPackageName())));
                    SplashActivity.this.finish();
                }
            }
        });
        alertDialog.show();
    }

    @Override
    public void onSuccess(Object tag, org.json.JSONObject response) {
        try {
            // The status is compared as text, case-insensitively, so only "1" leads to a version
            // check and any other status goes straight to MainActivity.
            String status = response.get("status").toString();
            if (status.equalsIgnoreCase("1")) {
                int serverVersion = response.getJSONObject("data").getInt("version");
                String message = response.get("msg").toString();
                try {
                    // Example: installed versionCode 12 and server version 14 shows the update
                    // dialog; versionCode 14 against 14 is not less, so navigation is posted after
                    // 1000 ms.
                    if (getPackageManager().getPackageInfo(getPackageName(), 0).versionCode < serverVersion) {
                        showUpdateDialog(message);
                    } else {
                        this.handler.postDelayed(this.navigateToMainRunnable, (long) 1000);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                this.handler.postDelayed(this.navigateToMainRunnable, (long) 1000);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            // A reply that cannot be parsed is treated like "no update" and still moves on after
            // the delay.
            this.handler.postDelayed(this.navigateToMainRunnable, (long) 1000);
        }
    }

    @Override
    public void onFailure(Object tag, Throwable t) {
        // Any request failure is shown as missing internet, whatever the actual error.
        showNoInternetDialog();
    }

    @Override
    @SuppressLint({"CommitPrefEdits", "ResourceType"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(Integer.MIN_VALUE);
        // Mask and value are equal, so only these bits are set and other window flags are left
        // unchanged.
        window.setFlags(8192, 8192);
        setContentView(R.layout.activity_splash);
        ImageView gifContainer = findViewById(R.id.splash_img);
        // The same GIF resource is used for loading, error and placeholder, so the image view
        // shows the splash art in every case.
        Glide.with(this).asGif().load(R.raw.splash_gif).error(R.raw.splash_gif).placeholder(R.raw.splash_gif).into(gifContainer);
        this.versionChecker = new RequestManager(this, this);
        this.handler = new Handler();
        this.navigateToMainRunnable = new Runnable() {
            @Override
            public void run() {
                Activity activity = SplashActivity.this;
                Objects.requireNonNull(activity);
                activity.startActivity(new Intent(activity, MainActivity.class));
                activity.finish();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        unregisterReceiver(this.connectivityReceiver);
        // Removes the pending navigation so MainActivity is not started while this screen is in
        // the background.
        if (!(this.handler == null || this.navigateToMainRunnable == null)) {
            this.handler.removeCallbacks(this.navigateToMainRunnable);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        Objects.requireNonNull(AppController.instance);
        // Stored in a static field, so this activity stays the listener until another one replaces
        // it.
        ConnectivityReceiver.listener = this;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    /** Asks the server for the current version once the device is online. */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            this.versionChecker.get(ApiConstants.appVersionUrl, ApiConstants.appVersionUrl, false);
        } else {
            showNoInternetDialog();
        }
    }
}
