package com.payu.custombrowser.util;

import android.content.Context;
import android.net.Uri;

import com.payu.payuanalytics.analytics.model.PayUAnalytics;

/**
 * The custom browser's helpers: analytics events and the merchant's post data.
 */
public class BrowserUtil {

    public static String createAnalyticsData(Context context, String key, String value, String bank, String merchantKey, String txnId, String page) {
        return PayUAnalytics.event(context, "key", key, "value", value, "bank", bank, "merchant_key", merchantKey, "txnid", txnId, "page", page);
    }

    /** The value of a name in post data of the form name=value&name=value, else null. */
    public String getPostDataValue(String postData, String name) {
        return postData == null ? null : Uri.parse("?" + postData).getQueryParameter(name);
    }
}
