package com.payu.socketverification.util;

import android.content.Context;

import com.payu.payuanalytics.analytics.model.PayUAnalytics;

/**
 * The socket verification's helpers: analytics events and the message of a payment result.
 */
public final class PayUUtil {
    private PayUUtil() {
    }

    public static String buildAnalytics(Context context, String key, String value, String bank, String analyticsId, String analyticsSource) {
        return PayUAnalytics.event(context, "key", key, "value", value, "bank", bank, "txnid", analyticsId, "source", analyticsSource);
    }

    /** The message of a final payment result. */
    public static String getResultMessage(String result) {
        switch (result.toLowerCase()) {
            case "success":
                return "Transaction successful";
            case "failure":
                return "Transaction failed";
            default:
                return "Transaction " + result.toLowerCase();
        }
    }
}
