package com.payu.custombrowser.util;

import android.util.Log;

/**
 * The custom browser's debug log.
 */
public final class DebugLog {
    private DebugLog() {
    }

    public static void debug(String message) {
        Log.d("PayUCustomBrowser", message);
    }
}
