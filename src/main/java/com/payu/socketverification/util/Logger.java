/*
 * Sends socket verification debug messages to logcat under one fixed tag, through a single static
 * method.
 */
package com.payu.socketverification.util;

import android.util.Log;

/**
 * The socket verification's debug log.
 */
public final class Logger {
    private Logger() {
    }

    public static void log(String message) {
        Log.d("PayUSocketVerification", message);
    }
}
