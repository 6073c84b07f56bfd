package com.landelia.app.retrofit;

import android.content.Context;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Sends the app's requests to its server: a GET of a full URL, or a form POST. The body of the
 * reply is parsed as a JSON object and handed to the callback with the request's tag, always on
 * the main thread; an HTTP error, a failed connection or a body that is no JSON object goes to
 * onFailure instead. A request that asks for progress is wrapped in onLoadingChanged(true/false).
 */
public class RequestManager {

    public interface ApiService {
        @GET
        Call<ResponseBody> get(@Url String url);

        @FormUrlEncoded
        @POST
        Call<ResponseBody> post(@Url String url, @FieldMap Map<String, String> params);
    }

    public Context context;
    public ResponseCallback callback;
    public ApiService service;

    public RequestManager(Context context, ResponseCallback callback) {
        this.context = context;
        this.callback = callback;
        this.service = new Retrofit.Builder()
                .baseUrl(ApiConstants.BASE_URL)
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .build()
                .create(ApiService.class);
    }

    public void get(String url, String tag, boolean showProgress) {
        send(service.get(url), tag, showProgress);
    }

    public void post(String url, String tag, Map<String, String> params, boolean showProgress) {
        send(service.post(url, params), tag, showProgress);
    }

    private void send(Call<ResponseBody> call, final String tag, final boolean showProgress) {
        if (showProgress) {
            callback.onLoadingChanged(true);
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (showProgress) {
                    callback.onLoadingChanged(false);
                }
                JSONObject json;
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("HTTP " + response.code() + " for " + call.request().url());
                    }
                    json = new JSONObject(response.body().string());
                } catch (Exception e) {
                    callback.onFailure(tag, e);
                    return;
                }
                callback.onSuccess(tag, json);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable error) {
                if (showProgress) {
                    callback.onLoadingChanged(false);
                }
                callback.onFailure(tag, error);
            }
        });
    }
}
