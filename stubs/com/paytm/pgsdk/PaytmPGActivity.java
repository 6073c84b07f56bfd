/*
 * Part of the stand-in for the Paytm All-in-One SDK, a billing service this build cannot reach:
 * the payment screen. It takes no payment and hands back a failed transaction for the order.
 */
package com.paytm.pgsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PaytmPGActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject response = new JSONObject();
        try {
            response.put("STATUS", "TXN_FAILURE")
                    .put("ORDERID", getIntent().getStringExtra("orderId"))
                    .put("TXNAMOUNT", getIntent().getStringExtra("amount"))
                    .put("RESPCODE", "141")
                    .put("RESPMSG", "The payment was not completed");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setResult(RESULT_OK, new Intent().putExtra("response", response.toString()));
        finish();
    }
}
