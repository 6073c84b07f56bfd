/*
 * Application subclass that holds shared networking state: a static OkHttp builder that bypasses
 * any proxy with 60-minute connect and read timeouts, and the Retrofit client of the video-link
 * server, whose base URL is the setting "videocrypt.baseUrl" (a system property) pointing at this
 * machine.
 */
package com.pelsalin.videocryptsdk.network;

import androidx.multidex.MultiDexApplication;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class RetrofitClientInstance extends MultiDexApplication {

    public static OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
            .proxy(Proxy.NO_PROXY).connectTimeout(60, TimeUnit.MINUTES).readTimeout(60, TimeUnit.MINUTES);

    public static Retrofit retrofit = new Retrofit.Builder().client(clientBuilder.build())
            .baseUrl(System.getProperty("videocrypt.baseUrl", "http://127.0.0.1:8080/")).build();
}
