/*
 * Stand-in for the Facebook SDK's core, a sign-in service this build cannot reach. It keeps the
 * public names the app calls: initialising only records the application context, and app events
 * are logged automatically unless that is switched off.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;
    private static boolean autoLogAppEventsEnabled = true;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean getAutoLogAppEventsEnabled() {
        return autoLogAppEventsEnabled;
    }

    public static synchronized void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }
}
