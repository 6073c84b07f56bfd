/*
 * Offers two gateways, UPI intent payment and the Paytm SDK, for either a subscription plan or one
 * video, and reports a successful payment to the backend. The UPI path builds a OneUPIPayment
 * whose outcome goes to oneUpiListener. The Paytm path first posts to paytmUrl, takes orderId and
 * txnToken from the reply, and starts a TransactionManager whose result returns through
 * paytmCallback or onActivityResult. Both gateways end in sendSubscriptionRequest or
 * sendVideoPurchaseRequest. onSuccess tells the three server replies apart by context, which each
 * post here sets to its own URL. The isFromSubscribtion flag read in onCreate decides whether plan
 * or video is filled and read afterwards.
 */
package com.landelia.app.activities.payment

import android.content.Context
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
import com.paytm.pgsdk.PaytmOrder
import com.paytm.pgsdk.PaytmPaymentTransactionCallback
import com.paytm.pgsdk.TransactionManager

import dev.android.oneupi.OneUPIPayment
import dev.android.oneupi.listener.PaymentStatusListener
import dev.android.oneupi.model.PaymentApp
import dev.android.oneupi.model.TransactionDetails
import dev.android.oneupi.model.TransactionStatus

import kotlin.properties.Delegates

/**
 * The gateway listeners are held as field objects instead of interfaces on the activity, so the
 * UPI and Paytm callbacks stay separate while sharing this instance's state.
 */
class OneUpiAndPaytmPaymentActivity : AppCompatActivity(), View.OnClickListener,  ResponseCallback {

    val tag = "OneUpiAndPaytmPaymentActivity"
    lateinit var upiButton: ImageView
    lateinit var paytmButton: ImageView
    lateinit var progressBar: ProgressBar
    var payment: OneUPIPayment? = null
    var isFromSubscribtion by Delegates.notNull<Boolean>()
    lateinit var plan: SubscriptionPlan
    lateinit var video: VideoItem
    lateinit var callText: TextView
    lateinit var emailText: TextView
    lateinit var session: SessionManager
    lateinit var apiRequest: RequestManager
    /**
     * Set from the paytmUrl reply in onSuccess and sent as instaorderid. It stays empty if no
     * Paytm order was created during this launch.
     */
    var orderId =""
    /**
     * Passed to startTransaction. onActivityResult only parses results that carry this request
     * code.
     */
    val paytmRequestCode = 4521

    companion object{
        fun showToast(activity: Context, text: String) {
            val toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Paytm SDK callback. Only a bundle whose STATUS is TXN_SUCCESS triggers a server request.
     * Every other outcome, including the error and cancel hooks below, does nothing.
     */
    val paytmCallback = object : PaytmPaymentTransactionCallback{
        override fun onTransactionResponse(bundle:Bundle?) {
            if(bundle != null){

                // bundle.get returns Any?, so == compares with equals. A missing STATUS is null
                // and fails the check.
                if(bundle.get("STATUS") == "TXN_SUCCESS"){


                    if (isFromSubscribtion) {
                        // If TXNID is absent, null is passed on and ends up in the analytics event
                        // and both transaction fields of the form.
                        sendSubscriptionRequest(bundle.getString("TXNID"),"Paytm")
                    } else {
                        sendVideoPurchaseRequest(bundle.getString("TXNID"),"Paytm")
                    }

                }
            }


        }
        override fun clientAuthenticationFailed(message: String?) {
        }
        override fun networkNotAvailable() {

        }
        override fun onErrorLoadingWebPage(code: Int, message: String?, detail: String?) {

        }
        override fun onTransactionCancel(message: String?, extras: Bundle?) {

        }
        override fun someUIErrorOccurred(message: String?) {

        }
    }

    /**
     * Receives UPI results. This screen never shows progressBar on click, so these callbacks leave
     * it alone.
     */
    val oneUpiListener = object : PaymentStatusListener {
        override fun onTransactionCompleted(transactionCompletedResponse: TransactionDetails) {

            Log.i(tag, "onTransactionCompleted: "+transactionCompletedResponse.transactionStatus)

            when (transactionCompletedResponse.transactionStatus) {
                TransactionStatus.SUCCESS -> {

                    showToast(this@OneUpiAndPaytmPaymentActivity,"Payment Success")

                    if (isFromSubscribtion) {
                        sendSubscriptionRequest(transactionCompletedResponse.transactionId,"OneUpi")
                    } else {
                        sendVideoPurchaseRequest(transactionCompletedResponse.transactionId, "OneUpi")
                    }

                }
                // Failure only shows a toast. Any other status reaches the empty else branch and
                // is ignored.
                TransactionStatus.FAILURE -> showToast(this@OneUpiAndPaytmPaymentActivity,"Payment Failed")
                else -> {}
            }

        }

        override fun onTransactionCancelled() {
            showToast(this@OneUpiAndPaytmPaymentActivity,"Transaction Cancelled")
        }
    }

    private fun startPayment(amount: String, packName: String){
        // Every tap builds a new id from the clock, so a retried UPI payment never reuses an
        // earlier transaction id.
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
        // "99" becomes "99.0". A non-numeric amount throws NumberFormatException before the try
        // below is reached.
        upi.setAmount(amount.toDouble().toString())//Amount

        try {
            val oneUpiPayment = upi.build()
            payment = oneUpiPayment
            // oneUpiListener, not the activity, receives the status, because this class does not
            // implement PaymentStatusListener.
            oneUpiPayment.setPaymentStatusListener(oneUpiListener)
            oneUpiPayment.startPayment()

        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Error: " + e.message, Toast.LENGTH_SHORT).show()
            progressBar.visibility = View.GONE
        }
    }

    /**
     * transactionId is nullable because Paytm ids come from Bundle or JSON lookups. putString
     * stores a null value without complaint.
     */
    private fun trackPurchase(transactionId: String?, price: String) {
        val params = Bundle()
        Log.d("payment_events", "paymentEvents: ")
        params.putString("currency", "INR")
        params.putDouble("value", price.toDouble())
        params.putString("transaction_id", transactionId)
        AppController.analytics.logEvent("purchase", params)
    }

    /**
     * Shared by both gateways. It logs analytics first, then posts the plan form to
     * paymentPageUrl. paymentSource fills payment_gateway, while payment_source is always Android.
     */
    private fun sendSubscriptionRequest(transactionId: String?,paymentSource: String){
        trackPurchase(transactionId, plan.price)
        val param = HashMap<String, String?>()
        param["user_id"] = session.getString("user_id")
        param["name"] = session.getString("name")
        param["planid"] = plan.planId
        param["addamount"] = plan.price
        param["status"] = "Payment Success"
        param["payment_gateway"] = paymentSource
        param["payment_source"] = "Android"
        param["days"] = plan.days
        param["instaorderid"] = orderId
        param["instatxnid"] = transactionId
        param["instapaymentid"] = transactionId
        param["instatoken"] = "MID"
        val urlPostSubscription: String = ApiConstants.paymentPageUrl
        // The URL passed as the first argument is the value onSuccess compares its context
        // against, which routes this reply to the plan-storing branch.
        apiRequest.post(urlPostSubscription, urlPostSubscription, param, true)
        Log.i(tag, "sendSubscribtionRequest: Send subscription")
    }

    /**
     * Same pattern for one video: analytics first, then a post to paymentUrl whose reply opens the
     * details screen in onSuccess.
     */
    private fun sendVideoPurchaseRequest(transactionId: String?, paymentSource: String){
        trackPurchase(transactionId, video.price)
        val params = HashMap<String, String?>()
        params["user_id"] = session.getString("user_id")
        params["payment_gateway"] = paymentSource
        params["payment_source"] = "Android"
        params["video_id"] = video.videoId
        val url = ApiConstants.paymentUrl
        apiRequest.post(url, url, params, true)
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            // Paytm starts with a server call that creates the order. The SDK is launched only
            // after onSuccess receives orderId and txnToken.
            R.id.btn_paytm -> {
                val  map  = hashMapOf<String, String?>(
                        "userId" to session.getString("user_id"),
                        "amount" to amount
                )
                val url = ApiConstants.paytmUrl
                apiRequest.post(url, url, map, true)
            }
            // Both branches pass the same amount property. Only the payment description differs.
            R.id.btn_oneUPI -> {
                if (isFromSubscribtion) {
                    startPayment(amount, plan.title)
                } else {
                    startPayment(amount, "Streamly Single video")
                }
            }
            R.id.tv_call -> {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:" + "5550100000")
                startActivity(intent)
            }
            R.id.tv_email -> {
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse("mailto:")
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("info@support.example"))
                intent.putExtra(Intent.EXTRA_SUBJECT, "Payment Help")
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            }
        }

    }

    /**
     * Recomputed on every read from whichever of plan or video onCreate filled. Reading it before
     * onCreate throws from the notNull delegate.
     */
    private val amount: String
        get() = if (isFromSubscribtion) plan.price else video.price

    /**
     * Routes on context compared with each URL constant. A success reply that matches none of the
     * three is ignored.
     */
    override fun onSuccess(context: Any?, response: org.json.JSONObject) {
        try {
            if (response.getInt("success") == 1) {
                if (context == ApiConstants.paytmUrl) {

                    Log.i(tag, "onSuccessCallBack: "+response.get("orderId").toString())
                    // Saved in the field so a later subscription form can send it as instaorderid.
                    // The local orderId below shadows it only for the SDK call.
                    orderId = response.get("orderId").toString()

                    val mid  = ApiConstants.paytmMerchantKey
                    val orderId = response.get("orderId").toString()
                    // The right-hand side reads the amount property, because a local is not in
                    // scope inside its own initializer.
                    val amount = amount
                    val txnToken = response.get("txnToken").toString()
                    // The callback address carries the same order id as a query parameter, so it
                    // matches the order given to PaytmOrder.
                    val callBackUrl = "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=$orderId"

                    val pgOrder  = PaytmOrder(orderId, mid, txnToken, amount, callBackUrl)
                    val transactionManager = TransactionManager(pgOrder, paytmCallback)
                    // App invoke lets the SDK hand off to an installed Paytm app. Starting with
                    // paytmRequestCode is why onActivityResult also checks for a Paytm result.
                    transactionManager.setAppInvokeEnabled(true)
                    transactionManager.startTransaction(this, paytmRequestCode)


                } else if (context == ApiConstants.paymentUrl) {

                    ApiConstants.selectedVideoId = video.videoId
                    val i = Intent(this, ActivityTrailerDetails::class.java)
                    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(i)
                } else if (context == ApiConstants.paymentPageUrl){
                    val planid = response.get("planid").toString()
                    session.editor.putString("planid", planid)
                    // commit writes synchronously, so all five plan fields are stored before
                    // MainActivity starts.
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

                    Log.i(tag, "onSuccessCallBack: Subscription callback")
                    // Start a new activity
                    val goToMainActivity = Intent(this, MainActivity::class.java)
                    // Clearing the task removes this screen, so Back from MainActivity does not
                    // return to payment.
                    goToMainActivity.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(goToMainActivity)
                    Toast.makeText(this, "Payment done. Enjoy !", Toast.LENGTH_LONG)
                        .show()
                }
            } else {
                // Any success value other than 1 shows the same generic message, whichever of the
                // three requests was sent.
                Toast.makeText(this, "Something went wrong. Try again!", Toast.LENGTH_LONG)
                    .show()
            }
        } catch (e: Exception) {
            // A missing key in any branch throws JSONException, which ends here with no message to
            // the user.
            e.printStackTrace()
        }
    }

    override fun onLoadingChanged(loading: Boolean) {
    }

    override fun onFailure(context: Any?, e: Throwable?) {

    }

    /**
     * Both gateway buttons and the support links share this activity's onClick. session and
     * apiRequest are assigned here, before any click can use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_one_upi_and_paytm_payment)

        //setup toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar_videos)
        toolbar.setNavigationIcon(R.drawable.back_button_icon)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.title = "Chose Payment"

        apiRequest = RequestManager(this, this)
        upiButton = findViewById<ImageView>(R.id.btn_oneUPI)
        paytmButton = findViewById<ImageView>(R.id.btn_paytm)
        progressBar = findViewById<ProgressBar>(R.id.progressBar)
        callText = findViewById<TextView>(R.id.tv_call)
        emailText = findViewById<TextView>(R.id.tv_email)
        paytmButton.setOnClickListener(this)
        upiButton.setOnClickListener(this)
        callText.setOnClickListener(this)
        emailText.setOnClickListener(this)
        session = SessionManager(applicationContext)

        val gson = Gson()

        val bundle = intent

        // A missing isFromSub extra means a single-video purchase, so IndividualVideoKey must be
        // present in that case.
        isFromSubscribtion = bundle.getBooleanExtra("isFromSub", false)
        if (isFromSubscribtion) {
            plan = gson.fromJson(bundle.getStringExtra("subKey"), SubscriptionPlan::class.java)
        } else {
            video =
                gson.fromJson(bundle.getStringExtra("IndividualVideoKey"), VideoItem::class.java)
        }
    }


    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode is not checked. Only the STATUS inside the returned JSON decides success.
        if (requestCode == paytmRequestCode && data != null){
            try {
                // JSONObject throws on a null or malformed response extra, and the catch below
                // shows that exception's message as a toast.
                val response = org.json.JSONObject(data.getStringExtra("response"))
                Log.i(tag, "onActivityResult: $response")
                when {

                    // get("TXNID") throws JSONException when the key is missing, which sends
                    // control to the catch toast instead of the server.
                    response.get("STATUS") == "TXN_SUCCESS" -> {

                        if (isFromSubscribtion) {
                            sendSubscriptionRequest(response.get("TXNID").toString(),"Paytm")
                        } else {
                            sendVideoPurchaseRequest(response.get("TXNID").toString(), "Paytm")
                        }
                    }
                    else -> {
                        Toast.makeText(this, "Transaction Failed , try again!", Toast.LENGTH_SHORT)
                            .show()
                    }
                }

            }catch (e: Exception){
                Toast.makeText(this, e.message, Toast.LENGTH_SHORT)
                    .show()

            }
        }

        // super is called for every request code after this handling, so fragments still receive
        // their own results.
        super.onActivityResult(requestCode, resultCode, data)
    }

}
