/*
 * Shows the subscription plans the server returns and opens whichever payment screen the server's
 * gateway setting names. onCreate builds the list and posts the plans request with the stored
 * userid, and onSuccess fills listOfPlans from the reply. Tapping a row records selectedPlan and
 * requests the gateway status. That reply picks one of six payment activities, each given the
 * selected plan. A payment-page reply stores the plan fields in the session and restarts
 * MainActivity. Every request passes its own URL as its key, and onSuccess tells replies apart by
 * comparing request with those URLs.
 */
package com.landelia.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landelia.app.R;
import com.landelia.app.activities.payment.OneUpiActivity;
import com.landelia.app.activities.payment.OneUpiAndPaytmPaymentActivity;
import com.landelia.app.activities.payment.PaymentActivity;
import com.landelia.app.activities.payment.PaytmPaymentActivity;
import com.landelia.app.activities.payment.RazorPayActivity;
import com.landelia.app.activities.payment.RazorpayAndPaytmActivity;
import com.landelia.app.adapter.BaseFilterableAdapter;
import com.landelia.app.helper.RecyclerItemClickListener;
import com.landelia.app.model.SubscriptionPlan;
import com.landelia.app.retrofit.ApiConstants;
import com.landelia.app.retrofit.RequestManager;
import com.landelia.app.retrofit.ResponseCallback;
import com.landelia.app.sessions.SessionManager;
import com.google.gson.Gson;
import com.razorpay.Checkout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubcriptionActivity extends AppCompatActivity implements ResponseCallback {
    public RequestManager apiClient;
    public RecyclerView recyclerView;
    public BaseFilterableAdapter<SubscriptionPlan, SubscriptionViewHolder> adapter;
    /**
     * Set by a row tap before the gateway request is sent, and read by openPaymentActivity when
     * the reply arrives; until a row is tapped it is null.
     */
    public SubscriptionPlan selectedPlan;
    /**
     * Raw plan array from the last plans reply; null until that reply has been handled.
     */
    public org.json.JSONArray plansJson = null;
    public static final String plansRequest = ApiConstants.allPlansUrl;
    /**
     * The same instance is handed to the adapter, so rows appended here in onSuccess are the rows
     * the adapter shows.
     */
    public List<SubscriptionPlan> listOfPlans = new ArrayList<>();
    /**
     * Static, and assigned in onCreate before the plans request is posted, so it is already set
     * when onSuccess writes to session.editor.
     */
    public static SessionManager session;

    /**
     * The view names come from the shared row layout, not from plan data: genreView shows the
     * price and yearView the number of days.
     */
    public class SubscriptionViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView, genreView, yearView;

        public SubscriptionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            genreView = itemView.findViewById(R.id.genre);
            yearView = itemView.findViewById(R.id.year);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcription);
        Checkout.preload(getApplicationContext());
        // secure window
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // FLAG_SECURE keeps this window's content out of screenshots and off non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // to set Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar_videos);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.subcription));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // create api client
        apiClient = new RequestManager(this, this);
        // initialise views
        recyclerView = findViewById(R.id.recycler_view);
        // Replaced before the adapter is built, so the adapter and onSuccess work on the same list
        // object.
        listOfPlans = new ArrayList<>();
        adapter = new BaseFilterableAdapter<SubscriptionPlan, SubscriptionViewHolder>(this, listOfPlans) {
            @Override
            public SubscriptionViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(SubcriptionActivity.this).inflate(R.layout.subcription_list_row, parent, false);
                return new SubscriptionViewHolder(itemView);
            }

            @Override
            public void bindItem(SubscriptionViewHolder holder, int position, List<SubscriptionPlan> filteredItems) {
                SubscriptionViewHolder subscriptionHolder = (SubscriptionViewHolder) holder;
                SubscriptionPlan video = filteredItems.get(subscriptionHolder.getAdapterPosition());
                subscriptionHolder.titleView.setText(video.title);
                // onSuccess stores the price in url and the day count in thumbnail, so price "199"
                // and days "30" show as "INR 199" and "for 30 Days".
                subscriptionHolder.genreView.setText("INR " + video.price);
                subscriptionHolder.yearView.setText("for " + video.days + " Days");
            }
        };

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager1);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The tap position is looked up in listOfPlans, not in the adapter's filtered list, so the
        // two must stay in the same order.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {

                selectedPlan = listOfPlans.get(position);
                // The tap only asks for the gateway status; the payment screen opens later, in
                // onSuccess, when the reply comes back.
                apiClient.get(ApiConstants.gatewayStatusUrl, ApiConstants.gatewayStatusUrl, true);

            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        session = new SessionManager(getApplicationContext());
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", session.getString("user_id"));
        // The only request made at start-up; its reply is what fills the list.
        apiClient.post(plansRequest, plansRequest, params, true);

    }

    /**
     * Hands the plan to the chosen payment activity as the string from gson.g(selectedPlan) under
     * "subKey", with "isFromSub" set to true.
     */
    public final void openPaymentActivity(Class activity){
        Gson gson=new Gson();
        Class fileClass=activity;
        Intent intent=new Intent(this,fileClass);
        intent.putExtra("subKey",gson.toJson(selectedPlan));
        intent.putExtra("isFromSub",true);
        startActivity(intent);



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(Object request, org.json.JSONObject jsonObject) {
        try {
            SubscriptionPlan video;
            Log.e("TAG", " status :" + jsonObject);

            // The gateway reply is checked for success as the string "1". If it fails this check
            // it falls through to the numeric check below, which then shows the error toast.
            if (request.equals(ApiConstants.gatewayStatusUrl) && jsonObject.get("success").toString().equals("1")) {
                    String gateWayName=jsonObject.get("gateway").toString();
                    // Matching is exact and case-sensitive: for example, "RAZORPAY GATEWAY ONLY"
                    // opens RazorPayActivity, and each case returns at once.
                    switch (gateWayName){
                        case "ONE UPI GATEWAY ONLY":{
                            openPaymentActivity(OneUpiActivity.class);
                            return;
                        }
                        case "PAYTM GATEWAY ONLY":{
                            openPaymentActivity(PaytmPaymentActivity.class);
                            return;

                        }
                        case "RAZORPAY GATEWAY ONLY":{
                            openPaymentActivity(RazorPayActivity.class);
                            return;
                        }
                        case "ONE UPI AND RAZORPAY GATEWAY":{
                            openPaymentActivity(PaymentActivity.class);
                            return;
                        }
                        case "ONE UPI AND PAYTM GATEWAY":{
                            openPaymentActivity(OneUpiAndPaytmPaymentActivity.class);
                            return;
                        }case "RAZORPAY AND PAYTM GATEWAY":{
//launch activity with RazorPay and paytm
                            openPaymentActivity(RazorpayAndPaytmActivity.class);
                            return;
                        }
                        // An unrecognised gateway name opens nothing, and the return below ends
                        // handling with no message.
                        default:{

                        }

                    }

                return;

            }
                // Only plans and payment-page replies, plus gateway replies that failed the check
                // above, reach this point; success must be the number 1.
                if (jsonObject.getInt("success") == 1) {
                    if (request.equals(plansRequest)) {
                        // plans recieved
                        plansJson = jsonObject.getJSONArray("rajanr");
                        for (int count = 0; count < plansJson.length(); count++) {
                            org.json.JSONObject plan = plansJson.getJSONObject(count);
                            video = new SubscriptionPlan();
                            video.planId = plan.get("planid").toString();
                            video.title = plan.get("name").toString();
                            video.price = plan.get("price").toString();
                            video.days = plan.get("days").toString();
                            // Rows are appended without clearing first, so each plans reply adds
                            // to the rows already listed.
                            listOfPlans.add(video);
                        }
                        adapter.notifyDataSetChanged();

                    } else if (request.equals(ApiConstants.paymentPageUrl)) {

                        // All five plan fields come from the payment-page reply, and each is
                        // committed as soon as it is written.
                        session.editor.putString("planid", jsonObject.get("planid").toString());
                        session.editor.commit();
                        session.editor.putString("planactive", jsonObject.get("planactive").toString());
                        session.editor.commit();
                        session.editor.putString("plandays", jsonObject.get("plandays").toString());
                        session.editor.commit();
                        session.editor.putString("planstart", jsonObject.get("planstart").toString());
                        session.editor.commit();
                        session.editor.putString("planend", jsonObject.get("planend").toString());
                        session.editor.commit();

                        Intent intent = new Intent(this, MainActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes the back stack, so pressing
                        // back in MainActivity does not return to the plans or payment screens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                        Toast.makeText(this, "Payment done. Enjoy !", Toast.LENGTH_LONG).show();

                    } else {
                        // Any other successful reply only writes its Information, msg and success
                        // fields to the log.
                        String tt = jsonObject.get("Information").toString();
                        Log.e("TAG", " Order ID   :" + jsonObject.get("Information").toString());
                        Log.e("TAG", " MSG :" + jsonObject.get("msg").toString());
                        Log.e("TAG", " status :" + jsonObject.get("success").toString());



                    }
                } else {

                    Toast.makeText(this, "Something went wrong. Try again!", Toast.LENGTH_LONG).show();

                }
            }
            catch(org.json.JSONException e){
                e.printStackTrace();
            }
         catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onLoadingChanged(boolean loading) {

    }

    /**
     * A failed request changes nothing on screen.
     */
    @Override
    public void onFailure(Object request, Throwable error) {

    }
}
