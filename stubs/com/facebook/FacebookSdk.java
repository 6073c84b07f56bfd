/*
 * Stand-in for the Facebook SDK's core, a sign-in service this build cannot reach. It keeps the
 * public names the app calls: initialising only records the application context.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
