/*
 * The back arrow of the Razorpay-and-Paytm payment screen: it leaves the screen.
 */
package com.pelsalin.videocryptsdk;

import android.view.View;

import com.landelia.app.activities.payment.RazorpayAndPaytmActivity;

public final class BackArrowClickListener implements View.OnClickListener {
    public final RazorpayAndPaytmActivity activity;

    public BackArrowClickListener(RazorpayAndPaytmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
