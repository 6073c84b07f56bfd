package com.payu.payuanalytics.analytics.model;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment SDK's analytics. An event is a JSON object of the app's package, the time and the
 * event's names and values; log records it in the log, as no analytics server is named.
 */
public class PayUAnalytics {

    public void log(String event) {
        Log.i("PayUAnalytics", event);
    }

    public static String event(Context context, String... namesAndValues) {
        JSONObject event = new JSONObject();
        try {
            event.put("package_name", context.getPackageName());
            event.put("ts", System.currentTimeMillis());
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                event.put(namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            Log.e("PayUAnalytics", "event", e);
        }
        return event.toString();
    }
}
