/*
 * Application subclass that holds shared networking state: a static OkHttp builder that bypasses
 * any proxy with 60-minute connect and read timeouts, plus a static retrofit field this class
 * never assigns.
 */
package com.pelsalin.videocryptsdk.network;

import androidx.multidex.MultiDexApplication;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.a0;

public class RetrofitClientInstance extends MultiDexApplication {

    public static OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
            .proxy(Proxy.NO_PROXY).connectTimeout(60, TimeUnit.MINUTES).readTimeout(60, TimeUnit.MINUTES);

    public static a0 retrofit;
}
