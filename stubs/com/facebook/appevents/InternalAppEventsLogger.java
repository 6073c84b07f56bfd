/*
 * Part of the stand-in for the Facebook SDK, a sign-in service this build cannot reach: app events
 * go to the log instead of Facebook's servers.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;

public class InternalAppEventsLogger {

    private final String packageName;

    public InternalAppEventsLogger(Context context, String applicationId, AccessToken accessToken) {
        packageName = context.getPackageName();
    }

    public void logEventImplicitly(String eventName, Double valueToSum, Bundle parameters) {
        Log.i("AppEvents", packageName + " " + eventName + (valueToSum == null ? "" : " " + valueToSum) + (parameters == null ? "" : " " + parameters));
    }
}
