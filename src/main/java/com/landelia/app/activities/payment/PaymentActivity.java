/*
 * Pays for a subscription plan. onCreate decodes the plan from the "subKey" JSON extra and posts
 * an order request, and its reply fills razorpayOrderId. The activity is the click listener for
 * its four views and switches on the view id to open Razorpay Checkout, OneUPI, the dialer or a
 * mail app. A success from either gateway calls recordSubscriptionPayment, which logs an analytics
 * purchase and posts the plan details. When that post succeeds, onSuccess copies the returned plan
 * fields into the session and restarts MainActivity in a fresh task.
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

import com.pelsalin.videocryptsdk.TaggedClickListener;
import com.landelia.app.R;
import com.landelia.app.activities.MainActivity;
import com.landelia.app.appcontroller.AppController;
import com.landelia.app.model.SubscriptionPlan;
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

public class PaymentActivity extends AppCompatActivity implements PaymentStatusListener, ResponseCallback, PaymentResultListener, View.OnClickListener {


    public static final int DEFAULT_CODE = 0;
    public OneUPIPayment oneUpiPayment;
    public RequestManager apiClient;
    public SubscriptionPlan plan;
    public SessionManager session;
    /**
     * Amount read by recordSubscriptionPayment. The Checkout path sets it to the plan price. The
     * OneUPI path sets the plan price at click time, then replaces it with the amount the UPI app
     * reports.
     */
    public String amount;
    /**
     * Holds the "success" value of the most recent reply, whichever request it answered.
     */
    public int successCode;
    public ImageView oneUpiButton, paytmButton;
    public ProgressBar progressBar;
    public TextView emailText, callText;
    /**
     * orderId starts empty and is what the payment record sends as both its order id and its
     * payment id. razorpayOrderId is filled from the order reply and is the id Checkout uses.
     */
    public String orderId = "", razorpayOrderId;



    @Override
    public void onTransactionCompleted(TransactionDetails details) {

        Log.d("TransactionDetails", details.toString());
        progressBar.setVisibility(View.GONE);
        // Only SUCCESS posts the payment record. Other statuses show a toast or nothing.
        switch (details.getTransactionStatus()) {
            case SUCCESS:
                showToast("Payment Success");
                // Stores the amount the UPI app returned, so the record and the analytics event
                // use that value rather than the plan price.
                amount = details.getAmount();
                recordSubscriptionPayment(details.getTransactionId(), "OneUpi");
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
    public void onSuccess(Object requestUrl, JSONObject response) {

        try {

            Log.e("TAG", " status :" + response);
            // Every reply, to the order or to the payment record, comes through here. A success
            // value other than 1 from either one shows the retry toast.
            successCode = response.getInt("success");

            if (requestUrl.equals(ApiConstants.orderUrl) && successCode == 1) {
                // The order reply's id is stored under the key named by ApiConstants.infoTitle and
                // used later when Checkout is opened.
                razorpayOrderId = response.getString(ApiConstants.infoTitle);
            } else if (successCode == 1 && !requestUrl.equals(ApiConstants.orderUrl)) {

                // Only the reply to the payment record is acted on. A successful reply to any
                // other URL does nothing.
                if (requestUrl.equals(ApiConstants.paymentPageUrl)) {

                    // Each plan field is copied into the session and committed in turn.
                    // JSONObject.get throws JSONException for a missing key, which stops the
                    // copying part way and skips the navigation below.
                    String planId = response.get("planid").toString();
                    session.editor.putString("planid", planId);
                    session.editor.commit();

                    String planActive = response.get("planactive").toString();
                    session.editor.putString("planactive", planActive);
                    session.editor.commit();


                    String planDays = response.get("plandays").toString();
                    session.editor.putString("plandays", planDays);
                    session.editor.commit();

                    String planstart = response.get("planstart").toString();
                    session.editor.putString("planstart", planstart);
                    session.editor.commit();

                    String planend = response.get("planend").toString();
                    session.editor.putString("planend", planend);
                    session.editor.commit();

                    Intent i = new Intent(PaymentActivity.this, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back in
                    // MainActivity cannot return to this payment screen.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    Toast.makeText(PaymentActivity.this, "Payment done. Enjoy !", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(PaymentActivity.this, "Something went wrong. Try again!", Toast.LENGTH_LONG).show();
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

    /**
     * Logs an analytics "purchase" event and posts the plan record to paymentPageUrl. It requires
     * plan to be set and amount to hold a numeric string. Its reply is what updates the session in
     * onSuccess.
     */
    public final void recordSubscriptionPayment(String transactionId, String paymentGateway) {
        String price = amount;
        String currency = "INR";
        Log.d("paymentLog", "paymentEvents: ");
        Bundle params2 = new Bundle();
        params2.putString("currency", currency);
        // e.g. "299" gives 299.0. A non-numeric amount throws here, before anything is posted.
        params2.putDouble("value", Double.parseDouble(price));
        params2.putString("transaction_id", transactionId);
        AppController.analytics.logEvent("purchase", params2);

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", session.getString("user_id"));
        params.put("name", session.getString("name"));
        params.put("planid", plan.planId);
        params.put("addamount", amount);
        params.put("status", "Payment Success");
        params.put("payment_gateway", paymentGateway);
        params.put("payment_source", "Android");
        params.put("days", plan.days);
        params.put("instaorderid", orderId);
        params.put("instatxnid", transactionId);
        // The same orderId fills both instaorderid and instapaymentid. The gateway's own id is
        // sent only in instatxnid.
        params.put("instapaymentid", orderId);
        params.put("instatoken", "MID");
        apiClient.post(ApiConstants.paymentPageUrl, ApiConstants.paymentPageUrl, params, true);
    }

    public final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_oneUPI:

                progressBar.setVisibility(View.VISIBLE);
                SubscriptionPlan product = plan;
                String transactionId = "TID" + System.currentTimeMillis();
                String transactionRefId = transactionId;
                PaymentApp modes = PaymentApp.ALL;

                // Stores the plan price now. onTransactionCompleted later replaces it with the
                // amount the UPI app reports.
                amount = product.price;
                OneUPIPayment.Builder builder = new OneUPIPayment.Builder(this);
                builder.setPaymentApp(modes);
                builder.setPayeeVpa(ApiConstants.merchantId);
                builder.setPayeeName(getResources().getString(R.string.app_name));
                builder.setTransactionId(transactionId);
                builder.setTransactionRefId(transactionRefId);
                builder.setPayeeMerchantCode(ApiConstants.apiKey);
                builder.setDescription(product.title);
                builder.setAmount("" + Double.parseDouble(product.price));

                try {
                    oneUpiPayment = builder.build();
                    // Register this activity to receive the transaction result
                    oneUpiPayment.setPaymentStatusListener(this);
                    oneUpiPayment.startPayment();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("Error: " + e.getMessage());
                    progressBar.setVisibility(View.GONE);
                }


                break;


            case R.id.btn_paytm:

                String email = session.getString("email");
                // This local amount hides the field. It is copied into this.amount further down so
                // the payment record reads the plan price.
                String amount = plan.price;
                String productName = plan.planId;
                String description = plan.days;
                // Taken from the order reply. It is still null if that reply has not arrived, and
                // put with null then removes "order_id" from the options.
                String orderId = razorpayOrderId;


                String contactNumber1 = "";
                SessionManager sessionManager = session;
                // The phone number is read straight from prefs and defaults to empty when the
                // session has none.
                if (sessionManager.prefs.contains("phone"))
                    contactNumber1 = sessionManager.prefs.getString("phone", "");
                String phone = contactNumber1;
                final Checkout checkout = new Checkout();
                checkout.setKeyID("YOUR_RAZORPAY_KEY_ID");
                checkout.setImage(R.drawable.logofile);
                try {
                    Log.d("Email", "value: " + email);
                    Log.d(phone, "value: " + phone);
                    Log.d(phone, "order id : " + orderId);
                    Integer num = null;
                    try {
                        // Converts the plan price to subunits, e.g. "299" gives 29900. On a parse
                        // failure num stays null and "amount" is dropped from the options.
                        num = (int) Math.round(Double.parseDouble(amount) * 100);
                        System.out.println(num);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // This must happen before Checkout opens, because onPaymentSuccess leads to
                    // recordSubscriptionPayment, which reads this field.
                    this.amount = amount;
                    JSONObject options = new JSONObject();
                    options.put("name", "STREAMBOX");
                    options.put("description", "Subscription Plan");
                    options.put("order_id", orderId);
                    options.put("currency", "INR");
                    options.put("amount", num); //pass amount in currency subunits
                    options.put("prefill.email", email);
                    options.put("prefill.contact", phone);
                    // The result comes back through onPaymentSuccess or onPaymentError on this
                    // activity.
                    checkout.open(this, options);

                } catch (Exception e) {
                    Log.e("TAG", "Error in starting Razorpay Checkout", e);
                }
                break;

            case R.id.tv_call:

                Intent i = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only fills in the number. The user still has to place the call.
                i.setData(Uri.parse("tel:" + "5550100002"));
                startActivity(i);
                break;

            case R.id.tv_email:

                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@streambox.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Payment Help");
                // This guards against a device with no mail app, where startActivity would throw
                // ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // FLAG_SECURE keeps payment details out of screenshots and screen recordings.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_payment);
        Log.i("payment", "onCreate: Payment Activity");
        apiClient = new RequestManager(this, this);

        oneUpiButton = findViewById(R.id.btn_oneUPI);
        paytmButton = findViewById(R.id.btn_paytm);
        progressBar = findViewById(R.id.progressBar);
        callText = findViewById(R.id.tv_call);
        emailText = findViewById(R.id.tv_email);
        oneUpiButton.setOnClickListener(this);
        paytmButton.setOnClickListener(this);
        callText.setOnClickListener(this);
        emailText.setOnClickListener(this);

        Toolbar toolbar = findViewById(R.id.toolbar_videos);
        toolbar.setNavigationIcon(R.drawable.back_button_icon);
        toolbar.setNavigationOnClickListener(new TaggedClickListener(this));
        toolbar.setTitle(getResources().getString(R.string.payment_toolbar));
        // The session is created after the listeners are attached but still inside onCreate, and
        // clicks are delivered only after onCreate returns, so handlers always find it set.
        session = new SessionManager(getApplicationContext());

        Gson gson = new Gson();
        // Callers must pass the plan as JSON under "subKey". Its price and id feed the order
        // request below and every payment path.
        plan = gson.fromJson(getIntent().getStringExtra("subKey"), SubscriptionPlan.class);
        // the Razorpay order the checkout pays into; its id arrives in onSuccess
        HashMap<String, String> order = new HashMap<>();
        order.put("txnid", String.valueOf(System.currentTimeMillis()));
        // Order amount in subunits, e.g. "199.00" gives 19900. A price that is not numeric throws
        // NumberFormatException.
        order.put("amount", String.valueOf(Math.round(Double.parseDouble(plan.price) * 100)));
        // onSuccess stores the order id from this reply in razorpayOrderId for the Checkout
        // button.
        apiClient.post(ApiConstants.orderUrl, ApiConstants.orderUrl, order, false);
    }

    @Override
    public void onPaymentSuccess(String s) {
        // s is the Razorpay payment id, recorded as the transaction id of the subscription.
        recordSubscriptionPayment(s,"RazorPay");
    }

    @Override
    public void onPaymentError(int i, String s) {
        Log.e("TAG", " starting Razorpay Checkout fail");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

}
