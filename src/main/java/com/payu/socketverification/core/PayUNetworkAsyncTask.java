/*
 * Sends one HTTP request on a background thread and hands the reply body, together with the
 * request's tag, to a listener on the main thread. Only the first request given to execute is
 * used. Its body is written only when present, and the reply is read as UTF-8 text whether or not
 * the request succeeded. An IOException is logged with the tag and becomes a null result, while
 * cancellation goes to the listener's cancel callback instead.
 */
package com.payu.socketverification.core;

import android.os.AsyncTask;

import com.payu.socketverification.bean.PayUNetworkAsyncTaskData;
import com.payu.socketverification.interfaces.PayuNetworkAsyncTaskInterface;
import com.payu.socketverification.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends a request of the socket verification and hands the reply's body (null when the request
 * failed) to the listener with the request's tag.
 */
public class PayUNetworkAsyncTask extends AsyncTask<PayUNetworkAsyncTaskData, Void, String> {
    private final PayuNetworkAsyncTaskInterface listener;
    private final String tag;

    public PayUNetworkAsyncTask(PayuNetworkAsyncTaskInterface listener, String tag) {
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    protected String doInBackground(PayUNetworkAsyncTaskData... requests) {
        PayUNetworkAsyncTaskData request = requests[0];
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod(request.getHttpMethod());
            connection.setRequestProperty("Content-Type", request.getContentType());
            if (request.getPostData() != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getPostData().getBytes(StandardCharsets.UTF_8));
                }
            }
            // For codes of 400 and above, getInputStream throws, so the body comes from
            // getErrorStream instead; a 404 reply therefore reaches the listener as text, not as
            // null.
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            Logger.log(tag + " request failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        listener.onPayuNetworkAsyncTaskResponse(response, tag);
    }

    @Override
    protected void onCancelled() {
        listener.onTranscationCancelled();
    }
}
