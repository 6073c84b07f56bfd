/*
 * Part of the stand-in for the Paytm All-in-One SDK, a billing service this build cannot reach. A
 * transaction opens the stand-in's payment screen, PaytmPGActivity, for a result: the "response"
 * extra of that result reaches the activity's onActivityResult with the request code given here.
 */
package com.paytm.pgsdk;

import android.app.Activity;
import android.content.Intent;

public class TransactionManager {

    private final PaytmOrder order;
    private final PaytmPaymentTransactionCallback callback;
    private boolean appInvokeEnabled;

    public TransactionManager(PaytmOrder order, PaytmPaymentTransactionCallback callback) {
        this.order = order;
        this.callback = callback;
    }

    public void setAppInvokeEnabled(boolean enabled) {
        appInvokeEnabled = enabled;
    }

    public void startTransaction(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PaytmPGActivity.class)
                .putExtra("orderId", order.orderId)
                .putExtra("mid", order.mid)
                .putExtra("txnToken", order.txnToken)
                .putExtra("amount", order.amount)
                .putExtra("appInvoke", appInvokeEnabled), requestCode);
    }
}
