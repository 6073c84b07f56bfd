/*
 * Sells a single video. onCreate decodes the video from the "IndividualVideoKey" JSON extra and
 * posts an order request, and the reply to that request fills orderId. One button opens Razorpay
 * Checkout with that order id. Another starts a OneUPI payment. The success callback of each
 * gateway calls recordPurchase, which logs an analytics purchase and posts the purchase to the
 * server. The server's reply to that post reaches onSuccess, which reopens the trailer details
 * screen for the video.
 */
package com.landelia.app.activities.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelsalin.videocryptsdk.ButtonClickListener;
import com.landelia.app.R;
import com.landelia.app.activities.ActivityTrailerDetails;
import com.landelia.app.appcontroller.AppController;
import com.landelia.app.model.VideoItem;
import com.landelia.app.retrofit.ApiConstants;
import com.landelia.app.retrofit.RequestManager;
import com.landelia.app.retrofit.ResponseCallback;
import com.landelia.app.sessions.SessionManager;
import com.google.gson.Gson;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import dev.android.oneupi.OneUPIPayment;
import dev.android.oneupi.listener.PaymentStatusListener;
import dev.android.oneupi.model.PaymentApp;
import dev.android.oneupi.model.TransactionDetails;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IndividualPayment extends AppCompatActivity implements ResponseCallback, PaymentStatusListener, PaymentResultListener {

    public static final int DEFAULT_CODE = 0;
    public VideoItem video;
    public RequestManager apiClient;
    public SessionManager session;
    public OneUPIPayment oneUpiPayment;
    public ImageView oneUpiButton, paytmButton;
    public TextView emailText, callText;
    public ProgressBar progressBar;
    /**
     * Razorpay order id taken from the order reply. It is empty until that reply arrives, and the
     * Checkout button sends whatever value it holds at click time.
     */
    public String orderId = "";

    @Override
    public void onSuccess(Object requestUrl, JSONObject response) {

        try {

            // The order reply and the purchase-record reply both arrive here, and the URL each was
            // posted to tells them apart. Any "success" value other than 1 is ignored.
            int success = response.getInt("success");

            // A successful reply to any request other than the order (here the purchase record)
            // reopens trailer details for this video. CLEAR_TOP reuses an instance already in the
            // back stack and closes the screens above it.
            if (success == 1 && !requestUrl.equals(ApiConstants.orderUrl)) {
                Log.i("TAG", "onSuccessCallBack: status" + success);
                ApiConstants.selectedVideoId = video.videoId;
                Intent intent = new Intent(IndividualPayment.this, ActivityTrailerDetails.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (success == 1) {
                // The order reply carries its id under the key held in ApiConstants.infoTitle.
                orderId = response.getString(ApiConstants.infoTitle);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Object requestUrl, Throwable error) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // FLAG_SECURE keeps this screen out of screenshots and screen recordings.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);


        setContentView(R.layout.activity_individual_payment);

        Log.i("payment", "onCreate: Individual Payment");

        apiClient = new RequestManager(IndividualPayment.this, IndividualPayment.this);
        session = new SessionManager(getApplicationContext());
        Gson gson = new Gson();
        // Callers must put the video here as JSON. Its price and id feed the order request, both
        // buttons and recordPurchase.
        video = gson.fromJson(getIntent().getStringExtra(("IndividualVideoKey")), VideoItem.class);
        // the Razorpay order the checkout pays into; its id arrives in onSuccess
        HashMap<String, String> order = new HashMap<>();
        // The transaction id is the current time in milliseconds.
        order.put("txnid", String.valueOf(System.currentTimeMillis()));
        // Converts the price to subunits, e.g. "149.50" gives 14950 after rounding. A price that
        // is not numeric throws NumberFormatException here.
        order.put("amount", String.valueOf(Math.round(Double.parseDouble(video.price) * 100)));
        // The request is not waited on. orderId stays empty until onSuccess handles the reply.
        apiClient.post(ApiConstants.orderUrl, ApiConstants.orderUrl, order, false);

        Toolbar toolbar = findViewById(R.id.toolbar_videos);
        toolbar.setNavigationIcon(R.drawable.back_button_icon);
        toolbar.setNavigationOnClickListener(new ButtonClickListener(IndividualPayment.this));
        toolbar.setTitle(getResources().getString(R.string.payment_toolbar));

        paytmButton = findViewById(R.id.btn_paytm);
        progressBar = findViewById(R.id.progressBar);
        oneUpiButton = findViewById(R.id.btn_oneUPI);
        callText = findViewById(R.id.tv_call);
        emailText = findViewById(R.id.tv_email);


        paytmButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The order id is read at click time, so a click that comes before the order reply
                // sends an empty id.
                String orderId = IndividualPayment.this.orderId;


                final Checkout checkout = new Checkout();
                checkout.setKeyID("YOUR_RAZORPAY_KEY_ID");
                try {
                    String amount = video.price;
                    String email = session.getString("email");
                    String phone = session.getString("phone");

                    Integer num = null;
                    try {
                        // Converts the price to subunits, e.g. "99.99" gives 9999. If parsing
                        // fails, num stays null, and JSONObject.put with a null value removes the
                        // "amount" key.
                        num = (int) Math.round(Double.parseDouble(amount) * 100);
                        System.out.println(num);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    Log.e("TAG", "amount value");
                    JSONObject options = new JSONObject();
                    options.put("name", "STREAMBOX");
                    options.put("description", "Single Video Purchase");
                    options.put("order_id", orderId);
                    options.put("currency", "INR");
                    options.put("amount", num); //pass amount in currency subunits
                    options.put("prefill.email", email);
                    options.put("prefill.contact", phone);
                    // Checkout reports the outcome through onPaymentSuccess or onPaymentError on
                    // this activity.
                    checkout.open(IndividualPayment.this, options);
                } catch (Exception e) {
                    Log.e("TAG", "Error in starting Razorpay Checkout", e);
                }
            }
        });

        oneUpiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The spinner stays visible until the transaction completes or is cancelled, or
                // until building or starting the payment throws.
                progressBar.setVisibility(View.VISIBLE);

                // "TID" plus the current milliseconds serves as both the transaction id and the
                // reference id.
                String transactionId = "TID" + System.currentTimeMillis();
                String transactionRefId = transactionId;
                PaymentApp modes = PaymentApp.ALL;
                OneUPIPayment.Builder builder = new OneUPIPayment.Builder(IndividualPayment.this);

                builder.setPaymentApp(modes);
                builder.setPayeeVpa(ApiConstants.merchantId);
                builder.setPayeeName(getResources().getString(R.string.app_name));
                builder.setTransactionId(transactionId);
                builder.setTransactionRefId(transactionRefId);
                builder.setPayeeMerchantCode(ApiConstants.apiKey);
                builder.setDescription("Streambox Single Video");
                // Parsing and turning the value back into text normalises the price, e.g. "50"
                // becomes "50.0". This line is outside the try, so a non-numeric price throws
                // here.
                builder.setAmount("" + Double.parseDouble(video.price));

                try {
                    oneUpiPayment = builder.build();
                    // Register this activity to receive the transaction result
                    oneUpiPayment.setPaymentStatusListener(IndividualPayment.this);
                    oneUpiPayment.startPayment();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("Error: " + e.getMessage());
                    progressBar.setVisibility(View.GONE);
                }
            }

        });

        callText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in. It does not place the
                // call.
                Intent i = new Intent(Intent.ACTION_DIAL);
                i.setData(Uri.parse("tel:" + "5550100001"));
                startActivity(i);
            }
        });

        emailText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@streambox.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Payment Help");
                // resolveActivity returns null when no app handles mailto. Skipping startActivity
                // in that case avoids ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onTransactionCompleted(TransactionDetails details) {

        progressBar.setVisibility(View.GONE);
        Log.d("TransactionDetails", details.toString());
        // Only SUCCESS records the purchase. FAILURE shows a toast, and any other status has no
        // effect beyond the log line above.
        switch (details.getTransactionStatus()) {
            case SUCCESS:
                showToast("Payment Success");
                recordPurchase(details.getTransactionId(), "OneUpi");
                break;
            case FAILURE:
                showToast("Payment Failed");
                break;
            default:
                break;
        }
    }

    @Override
    public void onTransactionCancelled() {

        progressBar.setVisibility(View.GONE);
        showToast("Cancelled by user");

    }

    @Override
    public void onPaymentSuccess(String s) {
        // s is the Razorpay payment id, and it is recorded as the transaction id.
        recordPurchase(s,"RazorPay");
    }

    @Override
    public void onPaymentError(int i, String s) {
        Log.e("TAG", " starting Razorpay Checkout fail:" + s);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * Used by both gateways. It logs an analytics "purchase" event, then posts the user id, video
     * id, gateway name and source to the payment URL. The reply to that post drives the navigation
     * in onSuccess.
     */
    public final void recordPurchase(String transactionId,String paymentGateway ) {
        String price = video.price;
        String currency = "INR";

        Log.d("paymentLog", "paymentEvents: ");
        Bundle params2 = new Bundle();
        params2.putString("currency", currency);
        // The price goes to analytics as a double, e.g. "149.50" gives 149.5, not in the subunits
        // used for the order.
        params2.putDouble("value", Double.parseDouble(price));
        params2.putString("transaction_id", transactionId);
        AppController.analytics.logEvent("purchase", params2);

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", session.getString("user_id"));
        params.put("video_id", video.videoId);
        params.put("payment_gateway", paymentGateway);
        params.put("payment_source", "Android");
        apiClient.post(ApiConstants.paymentUrl, ApiConstants.paymentUrl, params, true);
    }

    public final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
