package com.landelia.app.appcontroller;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.d0;
import com.facebook.drawee.backends.pipeline.e;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.t;
import com.facebook.imagepipeline.core.h;
import com.facebook.imagepipeline.core.k;
import com.facebook.imagepipeline.nativecode.NativeCodeInitializer;
import com.facebook.imagepipeline.systrace.b;
import com.google.android.gms.tasks.j;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.f;
import com.google.firebase.crashlytics.internal.common.u;
import com.google.firebase.crashlytics.internal.common.z;
import com.google.firebase.d;

import java.lang.reflect.InvocationTargetException;
import java.util.Objects;

public class AppController extends Application {
    public static com.google.firebase.analytics.FirebaseAnalytics analytics;
    public static AppController instance;
    public String prefsName = "vootflix";

    public boolean isLoggedIn() {
        return getSharedPreferences(this.prefsName, 0).getBoolean("IsLoggedIn", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        SharedPreferences.Editor editor = getSharedPreferences(this.prefsName, 0).edit();
        editor.putBoolean("IsLoggedIn", loggedIn);
        editor.apply();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        analytics = FirebaseAnalytics.getInstance(this);
        d firebaseApp = d.c();
        firebaseApp.a();
        f crashlytics = firebaseApp.d_3.a(f.class);
        Objects.requireNonNull(crashlytics, "FirebaseCrashlytics component is not present.");
        u crashlyticsCore = crashlytics.a;
        Boolean collectionEnabled = Boolean.TRUE;
        z dataCollectionArbiter = crashlyticsCore.b;
        // turn Crashlytics data collection on and store the setting
        synchronized (dataCollectionArbiter) {
            if (collectionEnabled != null) {
                dataCollectionArbiter.f = false;
            }
            Boolean resolvedEnabled;
            if (collectionEnabled != null) {
                resolvedEnabled = collectionEnabled;
            } else {
                d arbiterApp = dataCollectionArbiter.b;
                arbiterApp.a();
                resolvedEnabled = dataCollectionArbiter.a(arbiterApp.a);
            }
            dataCollectionArbiter.g = resolvedEnabled;
            SharedPreferences.Editor editor = dataCollectionArbiter.a.edit();
            if (collectionEnabled != null) {
                editor.putBoolean("firebase_crashlytics_collection_enabled", true);
            } else {
                editor.remove("firebase_crashlytics_collection_enabled");
            }
            editor.commit();
            synchronized (dataCollectionArbiter.c) {
                if (dataCollectionArbiter.b()) {
                    if (!dataCollectionArbiter.e_3) {
                        dataCollectionArbiter.d.b(null);
                        dataCollectionArbiter.e_3 = true;
                    }
                } else if (dataCollectionArbiter.e_3) {
                    dataCollectionArbiter.d = new j<>();
                    dataCollectionArbiter.e_3 = false;
                }
            }
        }
        instance = this;
        d0.m(getApplicationContext());
        // Fresco image pipeline with a memory cache sized from the device's memory class
        ActivityManager activityManager = (ActivityManager) getSystemService("activity");
        Context applicationContext = getApplicationContext();
        h.a configBuilder = new h.a(applicationContext, null);
        configBuilder.c = true;
        configBuilder.a = new MemoryCacheParamsSupplier(activityManager);
        h config = new h(configBuilder, null);
        Context frescoContext = getApplicationContext();
        b.b();
        if (com.facebook.drawee.backends.pipeline.b.a) {
            com.facebook.common.logging.a.i(com.facebook.drawee.backends.pipeline.b.class,
                    "Fresco has already been initialized! `Fresco.initialize(...)` should only be called 1 single time to avoid memory leaks!");
        } else {
            com.facebook.drawee.backends.pipeline.b.a = true;
        }
        k.a = true;
        if (!com.facebook.soloader.nativeloader.a.f()) {
            b.b();
            try {
                NativeCodeInitializer.class.getMethod("init", Context.class).invoke(null, frescoContext);
            } catch (IllegalAccessException exception) {
                com.facebook.soloader.nativeloader.a.e(new androidx.databinding.a(2));
            } catch (InvocationTargetException exception) {
                com.facebook.soloader.nativeloader.a.e(new androidx.databinding.a(2));
            } catch (NoSuchMethodException exception) {
                com.facebook.soloader.nativeloader.a.e(new androidx.databinding.a(2));
            } finally {
                b.b();
            }
        }
        Context draweeContext = frescoContext.getApplicationContext();
        com.facebook.imagepipeline.core.j.j(config);
        b.b();
        SimpleDraweeView.A = new e(draweeContext);
        b.b();
        b.b();
    }

    public static class MemoryCacheParamsSupplier implements com.facebook.common.internal.j {
        public ActivityManager activityManager;

        public MemoryCacheParamsSupplier(ActivityManager activityManager) {
            this.activityManager = activityManager;
        }

        public final int computeCacheSize() {
            int min = Math.min(this.activityManager.getMemoryClass() * 1048576, Integer.MAX_VALUE);
            return min < 33554432 ? 4194304 : min < 67108864 ? 6291456 : min / 4;
        }

        @Override
        public Object get() {
            return new t(computeCacheSize(), 1, 1, 1, 1);
        }
    }
}
