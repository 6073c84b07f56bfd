/*
 * Starts the app's process-wide services on launch: Firebase Analytics and Crashlytics, the
 * Facebook SDK and Fresco. It also keeps the running instance in a static field. A login flag
 * lives in the private "vootflix" preferences file. Fresco's bitmap memory cache limit comes from
 * MemoryCacheParamsSupplier and scales with the device's memory class.
 */
package com.landelia.app.appcontroller;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.FacebookSdk;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AppController extends Application {
    public static com.google.firebase.analytics.FirebaseAnalytics analytics;
    public static AppController instance;
    public String prefsName = "vootflix";

    public boolean isLoggedIn() {
        // Mode 0 is MODE_PRIVATE, and the result is false until setLoggedIn has stored a value.
        return getSharedPreferences(this.prefsName, 0).getBoolean("IsLoggedIn", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        SharedPreferences.Editor editor = getSharedPreferences(this.prefsName, 0).edit();
        editor.putBoolean("IsLoggedIn", loggedIn);
        // apply saves to disk asynchronously, so isLoggedIn sees the new value at once even before
        // it is written.
        editor.apply();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        analytics = FirebaseAnalytics.getInstance(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        instance = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Fresco image pipeline with a memory cache sized from the device's memory class
        ActivityManager activityManager = (ActivityManager) getSystemService("activity");
        Context applicationContext = getApplicationContext();
        // Downsampling lets Fresco decode large images at reduced size, which works together with
        // the capped memory cache.
        Fresco.initialize(applicationContext, ImagePipelineConfig.newBuilder(applicationContext)
                .setBitmapMemoryCacheParamsSupplier(new MemoryCacheParamsSupplier(activityManager))
                .setDownsampleEnabled(true)
                .build());
    }

    public static class MemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {
        public ActivityManager activityManager;

        public MemoryCacheParamsSupplier(ActivityManager activityManager) {
            this.activityManager = activityManager;
        }

        public final int computeCacheSize() {
            int min = Math.min(this.activityManager.getMemoryClass() * 1048576, Integer.MAX_VALUE);
            // The memory class is in megabytes and is turned into bytes above. Below 32 MiB the
            // cache gets 4 MiB, below 64 MiB it gets 6 MiB, and otherwise it gets a quarter of the
            // memory class; e.g. a class of 48 gives 6291456 bytes, and a class of 256 gives 64
            // MiB.
            return min < 33554432 ? 4194304 : min < 67108864 ? 6291456 : min / 4;
        }

        @Override
        public MemoryCacheParams get() {
            // Only the total size is computed; the other four limits are each set to 1.
            return new MemoryCacheParams(computeCacheSize(), 1, 1, 1, 1);
        }
    }
}
