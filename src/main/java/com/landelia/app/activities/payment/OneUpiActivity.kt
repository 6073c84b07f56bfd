/*
 * Runs a single-button UPI payment screen for either a subscription plan or one video, then
 * reports a successful payment to the backend and moves the user on. onCreate reads the isFromSub
 * flag and deserializes only one of plan or video from the launching intent's JSON extras, and
 * every later branch on isFromSubscribtion reads only that field. Tapping the UPI image calls
 * startPayment, which builds a OneUPIPayment with this activity as its status listener.
 * onTransactionCompleted logs an analytics purchase and posts either the subscription form or the
 * video purchase form through RequestManager. The server's reply comes back to onSuccess, which
 * stores plan fields in the session or opens the trailer details screen.
 */
package com.landelia.app.activities.payment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.landelia.app.R
import com.landelia.app.activities.ActivityTrailerDetails
import com.landelia.app.activities.MainActivity
import com.landelia.app.appcontroller.AppController
import com.landelia.app.model.VideoItem
import com.landelia.app.model.SubscriptionPlan
import com.landelia.app.retrofit.ApiConstants
import com.landelia.app.retrofit.RequestManager
import com.landelia.app.retrofit.ResponseCallback
import com.landelia.app.sessions.SessionManager
import com.google.gson.Gson

import dev.android.oneupi.OneUPIPayment
import dev.android.oneupi.listener.PaymentStatusListener
import dev.android.oneupi.model.PaymentApp
import dev.android.oneupi.model.TransactionDetails
import dev.android.oneupi.model.TransactionStatus

import kotlin.properties.Delegates

/**
 * The activity is its own click handler, UPI status listener and network callback, so all three
 * flows run on this one instance and share the fields below.
 */
class OneUpiActivity : AppCompatActivity(), View.OnClickListener,
    PaymentStatusListener, ResponseCallback {

    lateinit var btnUpi: ImageView
    lateinit var progressBar: ProgressBar
    var payment: OneUPIPayment? = null
    /**
     * Delegates.notNull throws IllegalStateException if this is read before onCreate assigns it,
     * so no click or callback can run before onCreate.
     */
    var isFromSubscribtion by Delegates.notNull<Boolean>()
    /**
     * Only one of plan and video is initialized per launch, chosen by isFromSubscribtion, and
     * reading the other throws UninitializedPropertyAccessException.
     */
    lateinit var plan: SubscriptionPlan
    lateinit var video: VideoItem
    lateinit var callText: TextView
    lateinit var emailText: TextView
    lateinit var session: SessionManager
    lateinit var apiRequest: RequestManager
    var orderId =""

    /**
     * Hides the spinner before looking at the status, so it is cleared for every outcome,
     * including statuses that fall into the empty else branch.
     */
    override fun onTransactionCompleted(transactionCompletedResponse: TransactionDetails) {
        progressBar.visibility = View.GONE
        when (transactionCompletedResponse.transactionStatus) {
            TransactionStatus.SUCCESS -> {

                showToast("Payment Success")

                // A subscription posts the plan details to paymentPageUrl, and the UPI transaction
                // id fills both instatxnid and instapaymentid.
                if (isFromSubscribtion) {

                    val id = transactionCompletedResponse.transactionId
                    trackPurchase(id, plan.price)
                    val param = HashMap<String, String?>()
                    param["user_id"] = session.getString("user_id")
                    param["name"] = session.getString("name")
                    param["planid"] = plan.planId
                    param["addamount"] = plan.price
                    param["status"] = "Payment Success"
                    param["payment_gateway"] = "OneUpi"
                    param["payment_source"] = "Android"
                    param["days"] = plan.days
                    param["instaorderid"] = orderId
                    param["instatxnid"] = id
                    param["instapaymentid"] = id
                    param["instatoken"] = "MID"
                    val urlPostSubscription: String = ApiConstants.paymentPageUrl
                    apiRequest.post(urlPostSubscription, urlPostSubscription, param, true)
                } else {
                    // A single-video purchase sends only user, video and gateway identifiers to
                    // paymentUrl. The price goes only to the analytics event.
                    trackPurchase(transactionCompletedResponse.transactionId, video.price)
                    val params = HashMap<String, String?>()
                    params["user_id"] = session.getString("user_id")
                    params["video_id"] = video.videoId
                    params["payment_gateway"] = "OneUpi"
                    params["payment_source"] = "Android"
                    val url: String = ApiConstants.paymentUrl
                    apiRequest.post(url, url, params, true)
                }
            }
            // A failure only shows a toast and sends no request, so the user stays here and can
            // tap again.
            TransactionStatus.FAILURE -> showToast("Payment Failed")
            else -> {}
        }

    }

    override fun onTransactionCancelled() {
        progressBar.visibility = View.GONE
        showToast("Transaction Cancelled")
    }

    /**
     * Dispatches on view id. The spinner shown for the UPI button is hidden again by
     * onTransactionCompleted, onTransactionCancelled or startPayment's catch block.
     */
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.btn_oneUPI -> {
                progressBar.visibility = View.VISIBLE
                if (isFromSubscribtion) {
                    startPayment(plan.price, plan.title)
                } else {
                    startPayment(video.price, "Streamly Single video")
                }
            }
            R.id.tv_call -> {
                val intent = Intent(Intent.ACTION_DIAL)
                // ACTION_DIAL opens the dialer with the number filled in instead of calling, so no
                // call permission is needed.
                intent.data = Uri.parse("tel:" + "5550100000")
                startActivity(intent)
            }
            R.id.tv_email -> {
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse("mailto:")
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("info@support.example"))
                intent.putExtra(Intent.EXTRA_SUBJECT, "Payment Help")
                // resolveActivity returns null when no app handles mailto, and starting the intent
                // then would throw ActivityNotFoundException. In that case the tap does nothing.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            }
        }

    }

    /**
     * Branches on isFromSubscribtion instead of on context, because one launch of this screen
     * sends only one kind of purchase request.
     */
    override fun onSuccess(context: Any?, response: org.json.JSONObject) {
        try {
            // getInt throws JSONException if success is missing or not numeric. The catch below
            // swallows it, so the user sees nothing.
            if (response.getInt("success") == 1) {
                if (isFromSubscribtion) {
                    val planid = response.get("planid").toString()
                    // Each plan field from the response is written and committed synchronously, so
                    // all five values are stored before MainActivity is started.
                    session.editor.putString("planid", planid)
                    session.editor.commit()
                    val planactive = response.get("planactive").toString()
                    session.editor.putString("planactive", planactive)
                    session.editor.commit()
                    val plandays = response.get("plandays").toString()
                    session.editor.putString("plandays", plandays)
                    session.editor.commit()
                    val planstart = response.get("planstart").toString()
                    session.editor.putString("planstart", planstart)
                    session.editor.commit()
                    val planend = response.get("planend").toString()
                    session.editor.putString("planend", planend)
                    session.editor.commit()
                    // Start a new activity
                    val goToMainActivity = Intent(this, MainActivity::class.java)
                    // CLEAR_TASK together with NEW_TASK removes this screen and everything under
                    // it, so Back from MainActivity cannot return to payment.
                    goToMainActivity.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(goToMainActivity)
                    Toast.makeText(this, "Payment done. Enjoy !", Toast.LENGTH_LONG)
                        .show()
                } else {
                    // Stores the bought video's id in the shared ApiConstants field before opening
                    // the details screen, because the intent below carries no extras.
                    ApiConstants.selectedVideoId = video.videoId
                    val i = Intent(this, ActivityTrailerDetails::class.java)
                    // If an ActivityTrailerDetails is already in the back stack, CLEAR_TOP reuses
                    // it and finishes the activities above it, including this one.
                    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(i)
                }
            } else {
                Toast.makeText(this, "Something went wrong. Try again!", Toast.LENGTH_LONG)
                    .show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(context: Any?, throwable: Throwable?) {
    }

    private fun startPayment(amount: String, packName: String){
        // Prefixes the current epoch milliseconds with TID, and the result is used as both the
        // transaction id and the reference id.
        val uniqueId = "TID" + System.currentTimeMillis()

        val paymentType = PaymentApp.ALL
        val upi = OneUPIPayment.Builder(this)
        upi.setPaymentApp(paymentType)
        upi.setPayeeVpa(ApiConstants.merchantId)
        upi.setPayeeName(resources.getString(R.string.app_name))//Merchant Name
        upi.setTransactionId(uniqueId)//Transaction ID
        upi.setTransactionRefId(uniqueId)//Transaction RefID
        upi.setPayeeMerchantCode(ApiConstants.apiKey)
        upi.setDescription(packName)//Txn notes(Package name here)
        upi.setAmount(amount.toDouble().toString())//Amount

        // Errors from build() or from launching the payment land in the catch, which shows the
        // message and hides the spinner that onClick made visible.
        try {
            val oneUpiPayment = upi.build()
            payment = oneUpiPayment
            oneUpiPayment.setPaymentStatusListener(this)
            oneUpiPayment.startPayment()

        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Error: " + e.message, Toast.LENGTH_SHORT).show()
            progressBar.visibility = View.GONE
        }
    }

    private fun trackPurchase(transactionId: String, price: String) {
        val params = Bundle()
        Log.d("payment_events", "paymentEvents: ")
        params.putString("currency", "INR")
        params.putDouble("value", price.toDouble())
        params.putString("transaction_id", transactionId)
        AppController.analytics.logEvent("purchase", params)
    }

    private fun showToast(text: String) {
        val toast = Toast.makeText(this, text, Toast.LENGTH_SHORT)
        toast.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_one_upi)

        //setup toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar_videos)
        toolbar.setNavigationIcon(R.drawable.back_button_icon)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.title = "Chose Payment"

        // Passes this activity as the callback, so RequestManager's replies arrive in onSuccess
        // and onFailure below.
        apiRequest = RequestManager(this, this)
        btnUpi = findViewById<ImageView>(R.id.btn_oneUPI)
        progressBar = findViewById<ProgressBar>(R.id.progressBar)
        callText = findViewById<TextView>(R.id.tv_call)
        emailText = findViewById<TextView>(R.id.tv_email)
        btnUpi.setOnClickListener(this)
        callText.setOnClickListener(this)
        emailText.setOnClickListener(this)
        session = SessionManager(applicationContext)

        val gson = Gson()

        val bundle = intent

        // Defaults to false, so a launch without the flag is treated as a single-video purchase
        // and needs the IndividualVideoKey extra.
        isFromSubscribtion = bundle.getBooleanExtra("isFromSub", false)
        if (isFromSubscribtion) {
            plan = gson.fromJson(bundle.getStringExtra("subKey"), SubscriptionPlan::class.java)
        } else {
            video =
                gson.fromJson(bundle.getStringExtra("IndividualVideoKey"), VideoItem::class.java)
        }
    }

    /**
     * RequestManager's loading state is ignored here. The spinner follows only the payment flow.
     */
    override fun onLoadingChanged(loading: Boolean) {
    }


}
