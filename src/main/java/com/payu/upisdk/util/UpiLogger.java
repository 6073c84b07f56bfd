package com.payu.upisdk.util;

import android.util.Log;

/**
 * The UPI SDK's debug log.
 */
public final class UpiLogger {
    private UpiLogger() {
    }

    public static void log(String message) {
        Log.d("PayUUpiSdk", message);
    }
}
