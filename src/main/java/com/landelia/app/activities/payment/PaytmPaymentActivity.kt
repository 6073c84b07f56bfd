/*
 * Runs a Paytm payment for either a subscription plan or a single video, chosen in onCreate from
 * the "isFromSub" extra. A payment button posts the user id and amount to paytmUrl, and the reply
 * gives the order id and transaction token that start TransactionManager. A successful result can
 * arrive through paymentCallback or through onActivityResult. Either route calls
 * submitSubscriptionPayment or submitVideoPayment, which logs an analytics purchase and posts a
 * confirmation. onSuccess handles each server reply by its request tag, so onCreate must run
 * first: it fills the only one of subscriptionPlan or individualVideo that later steps may read.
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
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.paytm.pgsdk.PaytmOrder
import com.paytm.pgsdk.PaytmPaymentTransactionCallback
import com.paytm.pgsdk.TransactionManager
import org.json.JSONObject
import kotlin.properties.Delegates

/**
 * Acts as its own ResponseCallback: every apiClient.post passes a tag, and onSuccess branches on
 * that tag to know which request answered.
 */
class PaytmPaymentActivity : AppCompatActivity(), View.OnClickListener, ResponseCallback {
    lateinit var btnPaytm: ImageView
    lateinit var btnCard: ImageView
    lateinit var tvCall: TextView
    lateinit var tvEmail: TextView
    /**
     * Only one of these two lateinit fields is set, depending on isFromSubscription; reading the
     * other throws UninitializedPropertyAccessException.
     */
    lateinit var subscriptionPlan: SubscriptionPlan
    lateinit var individualVideo: VideoItem
    /**
     * Delegates.notNull throws IllegalStateException if this is read before onCreate assigns it.
     */
    var isFromSubscription by Delegates.notNull<Boolean>()
    val logTag = PaytmPaymentActivity::class.java.simpleName
    lateinit var sessionManager: SessionManager
    lateinit var apiClient: RequestManager
    /**
     * Stays empty until the paytmUrl reply arrives, and is later sent as instaorderid in the
     * subscription confirmation.
     */
    var orderId = ""
    /**
     * onActivityResult compares against this to pick out the result of startTransaction.
     */
    val requestCode = 4521

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paytm_payment)
        val toolbar = findViewById<View>(R.id.toolbar_videos) as Toolbar
        toolbar.setNavigationIcon(R.drawable.back_button_icon)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.title = "Chose Payment"
        apiClient = RequestManager(this, this)
        btnPaytm = findViewById(R.id.btn_paytm)
        btnCard = findViewById(R.id.btn_card)
        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        tvCall = findViewById(R.id.tv_call)
        tvEmail = findViewById(R.id.tv_email)

        btnPaytm.setOnClickListener(this)
        btnCard.setOnClickListener(this)
        tvCall.setOnClickListener(this)
        tvEmail.setOnClickListener(this)

        sessionManager = SessionManager(applicationContext)
        val gson = Gson()
        // A missing extra defaults to false, so the video path is taken and "IndividualVideoKey"
        // must then be present.
        isFromSubscription = intent.getBooleanExtra("isFromSub", false)
        if (isFromSubscription)
            subscriptionPlan = gson.fromJson(
                intent.getStringExtra("subKey"),
                SubscriptionPlan::class.java
            )
        else
            individualVideo = gson.fromJson(
                intent.getStringExtra("IndividualVideoKey"),
                VideoItem::class.java
            )

    }

    /**
     * The tag equals the URL passed as the tag to apiClient.post. Any exception, such as a missing
     * JSON key, is caught and only printed, so the user gets no feedback.
     */
    override fun onSuccess(tag: Any?, response: JSONObject) {
        try {
            // A reply without an integer "success" throws a JSONException and lands in the catch
            // block, not in the toast below.
            if (response.getInt("success") == 1) {
                if (tag==ApiConstants.paytmUrl){
                    Log.i(logTag, "onSuccessCallBack: " + response.get("orderId").toString())
                    orderId = response.get("orderId").toString()
                    val orderId = this.orderId
                    val mId = ApiConstants.paytmMerchantKey
                    val txnToken = response.get("txnToken").toString()
                    val amount = paymentAmount()
                    // The order id is appended to the query, so an order "ORD1" gives a URL ending
                    // in ORDER_ID=ORD1.
                    val callBackUrl =
                            "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=$orderId"
                    val paytmOrder = PaytmOrder(orderId, mId, txnToken, amount, callBackUrl)
                    val service = TransactionManager(paytmOrder, paymentCallback)

                    service.setAppInvokeEnabled(true)
                    /*
             *  Start the Paytm payment process.
             *  The result comes back in onActivityResult with requestCode
             */
                    service.startTransaction(this, requestCode)

                }
                else if (tag==ApiConstants.paymentUrl) {
                    // Stores the paid video's id in the shared ApiConstants field before opening
                    // the trailer details screen.
                    ApiConstants.selectedVideoId = individualVideo.videoId
                    val intent = Intent(this, ActivityTrailerDetails::class.java)
                    // CLEAR_TOP finishes the activities above an existing ActivityTrailerDetails
                    // in the stack, this one included, instead of stacking a new copy on top.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                } else if (tag==ApiConstants.paymentPageUrl) {
                    // Each putString is committed on its own. If a later key is missing from the
                    // reply, the earlier plan fields stay saved and the remaining ones are not.
                    sessionManager.editor.putString("planid", response.get("planid").toString())
                    sessionManager.editor.commit()
                    sessionManager.editor.putString(
                        "planactive",
                        response.get("planactive").toString()
                    )
                    sessionManager.editor.commit()
                    sessionManager.editor.putString(
                        "plandays",
                        response.get("plandays").toString()
                    )
                    sessionManager.editor.commit()
                    sessionManager.editor.putString(
                        "planstart",
                        response.get("planstart").toString()
                    )
                    sessionManager.editor.commit()
                    sessionManager.editor.putString(
                        "planend",
                        response.get("planend").toString()
                    )
                    sessionManager.editor.commit()

                    val intent = Intent(this, MainActivity::class.java)
                    // NEW_TASK with CLEAR_TASK wipes the whole back stack, so Back from
                    // MainActivity cannot return to the payment screens.
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    Toast.makeText(this, "Payment done. Enjoy !", Toast.LENGTH_LONG).show()
                }

            } else {
                Toast.makeText(this, "Something went wrong. Try again!", Toast.LENGTH_LONG)
                    .show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(tag: Any?, throwable: Throwable?) {
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    /**
     * Returns the price string of whichever item onCreate loaded.
     */
    fun paymentAmount(): String {
        return if (isFromSubscription)
            subscriptionPlan.price
        else
            individualVideo.price
    }

    fun logPurchaseEvent(orderId: String, price: String) {
        Log.d("alex", "paymentEvents: ")
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR")
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, price.toDouble())
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId)
        AppController.analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle)
    }

    /**
     * Of these callbacks, only onTransactionResponse acts on the result; the others have empty
     * bodies.
     */
    val paymentCallback = object : PaytmPaymentTransactionCallback {

        override fun networkNotAvailable() {

        }

        override fun onErrorLoadingWebPage(errorCode: Int, errorMessage: String?, failingUrl: String?) {

        }

        override fun someUIErrorOccurred(inErrorMessage: String?) {

        }

        override fun onTransactionResponse(bundle: Bundle?) {

            // A null bundle or any status other than TXN_SUCCESS is ignored here. The !! on TXNID
            // throws if the key is absent.
            if (bundle != null && bundle.get("STATUS") == "TXN_SUCCESS") {
                //Payment Success......
                if (isFromSubscription)
                    submitSubscriptionPayment(bundle.getString("TXNID")!!, "Paytm")
                else
                    submitVideoPayment(bundle.getString("TXNID")!!, "Paytm")
            }
        }

        override fun clientAuthenticationFailed(message: String?) {
        }

        override fun onTransactionCancel(message: String?, bundle: Bundle?) {
        }
    }

    /**
     * txnId reaches only the analytics event; the posted params carry the video id and gateway
     * name, not the transaction id.
     */
    fun submitVideoPayment(txnId: String, paymentGateWay: String) {
        logPurchaseEvent(txnId, individualVideo.price)
        val params = HashMap<String, String>()
        params["user_id"] = sessionManager.getString("user_id")
        params["video_id"] = individualVideo.videoId
        params["payment_gateway"] = paymentGateWay
        params["payment_source"] = "Android"
        // The URL doubles as the tag, so onSuccess opens the trailer details screen when the
        // server confirms.
        apiClient.post(ApiConstants.paymentUrl, ApiConstants.paymentUrl, params, true)
    }

    fun submitSubscriptionPayment(txnId: String, paymentGateWay: String) {
        logPurchaseEvent(txnId, subscriptionPlan.price)
        val params = HashMap<String, String>()
        params["user_id"] = sessionManager.getString("user_id")
        params["name"] = sessionManager.getString("name")
        params["planid"] = subscriptionPlan.planId
        params["addamount"] = subscriptionPlan.price
        params["status"] = "Payment Success"
        params["payment_gateway"] = paymentGateWay
        params["payment_source"] = "Android"
        params["days"] = subscriptionPlan.days
        // Uses the order id saved from the paytmUrl reply, and sends the gateway transaction id as
        // both instatxnid and instapaymentid.
        params["instaorderid"] = orderId
        params["instatxnid"] = txnId
        params["instapaymentid"] = txnId
        params["instatoken"] = "MID"
        apiClient.post(ApiConstants.paymentPageUrl, ApiConstants.paymentPageUrl, params, true)

    }

    /**
     * The Paytm result is a JSON string in the "response" extra. Other request codes, or a null
     * Intent, go straight to super.
     */
    override fun onActivityResult(reqCode: Int, resultcode: Int, data: Intent?) {
        if (reqCode == requestCode && data != null) {
            try {
                // A missing extra or malformed JSON throws here, and the catch shows the exception
                // message as a toast.
                val response = JSONObject(data.getStringExtra("response"))
                Log.i(logTag, "onActivityResult: $response")
                if (response.get("STATUS") == "TXN_SUCCESS") {
                    //Payment Success......
                    if (isFromSubscription)
                        submitSubscriptionPayment(response.get("TXNID").toString(), "Paytm")
                    else
                        submitVideoPayment(response.get("TXNID").toString(), "Paytm")
                } else {
                    Toast.makeText(
                        this,
                        "Transaction Failed , try again!",
                        Toast.LENGTH_SHORT
                    ).show()
                }


            } catch (e: Exception) {
                Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
            }
        }
        super.onActivityResult(reqCode, resultcode, data)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_card, R.id.btn_paytm -> {
                // The reply to this post comes back tagged paytmUrl, and onSuccess uses it to
                // start the Paytm transaction.
                val subMap = hashMapOf( "userId" to sessionManager.getString("user_id"),"amount" to paymentAmount())

                apiClient.post(ApiConstants.paytmUrl, ApiConstants.paytmUrl, subMap, true)
             }

            R.id.tv_call -> {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:5550100100")
                startActivity(intent)
            }
            R.id.tv_email -> {
                // SENDTO with a bare mailto: URI limits choosers to email apps. The
                // resolveActivity check avoids ActivityNotFoundException when no app can handle
                // it.
                val intent = Intent(Intent.ACTION_SENDTO) // it's not ACTION_SEND
                intent.data = Uri.parse("mailto:")
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
                intent.putExtra(Intent.EXTRA_SUBJECT, "Payment Help")
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            }
        }

    }

}
