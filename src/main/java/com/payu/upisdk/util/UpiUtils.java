package com.payu.upisdk.util;

import android.content.Context;
import android.net.Uri;

import com.payu.payuanalytics.analytics.model.PayUAnalytics;

/**
 * The UPI SDK's helpers: analytics events and the merchant's post data.
 */
public class UpiUtils {

    public static String getLogMessage(Context context, String key, String value, String merchantKey, String txnId) {
        return PayUAnalytics.event(context, "key", key, "value", value, "merchant_key", merchantKey, "txnid", txnId);
    }

    /** The value of a name in post data of the form name=value&name=value, else null. */
    public String getValueFromPostData(String postData, String name) {
        return postData == null ? null : Uri.parse("?" + postData).getQueryParameter(name);
    }
}
