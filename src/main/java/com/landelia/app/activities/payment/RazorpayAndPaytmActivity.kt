/*
 * Lets a user pay for either a subscription plan or a single video through Paytm or Razorpay, then
 * records the payment with the backend. onCreate reads the intent extras and, depending on
 * isFromSubscribtion, fills only one of subscription or individualVideo, so every later price or
 * id lookup branches on that flag. A gateway button posts an order request, onSuccess routes the
 * reply by its event tag into the matching SDK, and the SDK's success callbacks call
 * submitSubscriptionPayment or submitVideoPayment. The backend's confirmation comes back through
 * onSuccess, which stores plan details in the session or opens the video details screen.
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
import com.pelsalin.videocryptsdk.BackArrowClickListener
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
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import org.json.JSONObject
import kotlin.properties.Delegates

/**
 * Acts as its own RequestManager callback, click listener for the four views and Razorpay result
 * listener, so replies from every source land on this instance.
 */
class RazorpayAndPaytmActivity : AppCompatActivity(), ResponseCallback, View.OnClickListener,
    PaymentResultListener {

    var paytmButton: ImageView? = null
    var razorPayButton: ImageView? = null
    var callView: TextView? = null
    var emailView: TextView? = null
    lateinit var subscription: SubscriptionPlan
    lateinit var individualVideo: VideoItem
    lateinit var session: SessionManager
    lateinit var networkClient: RequestManager
    /**
     * Reading this before onCreate assigns it throws IllegalStateException.
     */
    var isFromSubscribtion by Delegates.notNull<Boolean>()
    /**
     * Tag for the order request; the other requests use their URL as the tag, so this distinct key
     * lets onSuccess tell the order reply apart.
     */
    val razorpayOrderKey = "RazorpayOrder"
    /**
     * Set only from a Razorpay order reply; in the Paytm flow it stays empty and is sent as such
     * in instaorderid.
     */
    var orderId = ""
    /**
     * Passed to startTransaction and matched in onActivityResult to pick out the Paytm result.
     */
    val paytmRequestCode = 4521

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_razorpay_and_paytm)
        // Toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar_videos)
        toolbar.setNavigationIcon(R.drawable.back_button_icon)
        toolbar.setNavigationOnClickListener(BackArrowClickListener(this))
        toolbar.title = "Chose Payment"
        // Api Requester
        networkClient = RequestManager(this, this)
        // Initialize views
        paytmButton = findViewById(R.id.btn_paytm)
        razorPayButton = findViewById(R.id.btn_razorPay)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        callView = findViewById(R.id.tv_call)
        emailView = findViewById(R.id.tv_email)

        // Set click listeners
        razorPayButton?.setOnClickListener(this)
        paytmButton?.setOnClickListener(this)
        callView?.setOnClickListener(this)
        emailView?.setOnClickListener(this)

        // Get user session
        session = SessionManager(applicationContext)

        // Get video details passed through the intent extras
        val gson = Gson()
        // Only the model matching this flag is assigned; touching the other lateinit field throws
        // UninitializedPropertyAccessException.
        isFromSubscribtion = intent.getBooleanExtra("isFromSub", false)
        if (isFromSubscribtion) {
            subscription = gson.fromJson(intent.getStringExtra("subKey"), SubscriptionPlan::class.java)
        } else {
            individualVideo = gson.fromJson(intent.getStringExtra("IndividualVideoKey"), VideoItem::class.java)
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) {}

    /**
     * Acts only when the reply's success field equals 1; any exception, such as a missing key or
     * an uninitialized model, is printed and swallowed with no message to the user.
     */
    override fun onSuccess(event: Any?, response: JSONObject) {
        try {
            if (response.getInt("success") == 1) {
                when (event) {
                    ApiConstants.paytmUrl -> {
                        val orderID = response.get("orderId").toString()
                        val txnToken = response.get("txnToken").toString()
                        val amount = if (isFromSubscribtion) subscription.price else individualVideo.price
                        val paytmOrder = PaytmOrder(
                            orderID,
                            ApiConstants.paytmMerchantKey,
                            txnToken,
                            amount,
                            "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=$orderID"
                        )
                        // With app invoke enabled the Paytm app can handle the payment and return
                        // through onActivityResult with paytmRequestCode; otherwise the result
                        // reaches paytmCallback.
                        val transactionManager = TransactionManager(paytmOrder, paytmCallback)
                        transactionManager.setAppInvokeEnabled(true)
                        transactionManager.startTransaction(this@RazorpayAndPaytmActivity, paytmRequestCode)
                    }
                    razorpayOrderKey -> {
                        // The Razorpay order id sits under the key named by ApiConstants.infoTitle
                        // and is kept for the later subscription payload.
                        orderId = response.getString(ApiConstants.infoTitle)
                        if (isFromSubscribtion) {
                            startRazorpayCheckout(subscription.title, subscription.price, orderId)
                        } else {
                            startRazorpayCheckout("Streamix single video ", individualVideo.price, orderId)
                        }
                    }
                    ApiConstants.paymentUrl -> {
                        // The selected video id is set globally before opening the details screen;
                        // CLEAR_TOP removes activities above an existing instance of that screen.
                        ApiConstants.selectedVideoId = individualVideo.videoId
                        val trailerIntent = Intent(this, ActivityTrailerDetails::class.java)
                        trailerIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(trailerIntent)
                    }
                    ApiConstants.paymentPageUrl -> {
                        // Each commit writes synchronously; all five plan values are stored as
                        // strings.
                        session.editor.putString("planid", response.get("planid").toString()).commit()
                        session.editor.putString("planactive", response.get("planactive").toString()).commit()
                        session.editor.putString("plandays", response.get("plandays").toString()).commit()
                        session.editor.putString("planstart", response.get("planstart").toString()).commit()
                        session.editor.putString("planend", response.get("planend").toString()).commit()
                        val intent = Intent(this, MainActivity::class.java)
                        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return
                        // to this payment screen.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        Toast.makeText(this, "Payment done. Enjoy !", Toast.LENGTH_LONG).show()
                    }
                }
            } else {
                Toast.makeText(this, "Something went wrong. Try again!", Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Network failures are ignored, so the user gets no message.
     */
    override fun onFailure(event: Any?, t: Throwable?) {}

    /**
     * Handles only the Paytm request code; a null data intent, as on cancel, is skipped, and a bad
     * response string shows the exception message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == paytmRequestCode) {
            if (data != null) {
                try {
                    val paytmResult = JSONObject(data.getStringExtra("response"))
                    if (paytmResult.get("STATUS") == "TXN_SUCCESS") {
                        if (isFromSubscribtion) {
                            submitSubscriptionPayment(paytmResult.get("TXNID").toString(), "Paytm")
                        } else {
                            submitVideoPayment(paytmResult.get("TXNID").toString(), "Paytm")
                        }

                    } else {
                        Toast.makeText(this, "Transaction Failed , try again!", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
        // Forwarded to the superclass for every request code, including the Paytm one.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(event: View) {
        when (event.id) {
            R.id.btn_paytm -> {
                val amount = if (isFromSubscribtion) subscription.price else individualVideo.price
                val userId = session.getString("user_id")
                val url = ApiConstants.paytmUrl
                // The URL doubles as the event tag so onSuccess matches it against
                // ApiConstants.paytmUrl.
                networkClient.post(url, url, hashMapOf("userId" to userId, "amount" to amount), true)
            }

            R.id.btn_razorPay -> {
                val amount = if (isFromSubscribtion) subscription.price else individualVideo.price
                // The current time in milliseconds serves as the transaction id.
                val txnId = System.currentTimeMillis().toString()
                // Converts rupees to paise: price "499.5" becomes 49950.0, rounds to 49950 and is
                // sent as "49950"; a non-numeric price throws here uncaught.
                val totalAmount = Math.round(amount.toDouble() * 100).toString()
                val postObject = hashMapOf("txnid" to txnId, "amount" to totalAmount)
                networkClient.post(ApiConstants.orderUrl, razorpayOrderKey, postObject, true)
            }

            R.id.tv_call -> startActivity(Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:5550100000")))
            R.id.tv_email -> {
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                emailIntent.data = Uri.parse("mailto:")
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@payments.example"))
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Payment Help")
                // Starts only when some app can handle mailto, avoiding ActivityNotFoundException.
                if (emailIntent.resolveActivity(packageManager) != null) startActivity(emailIntent)
            }

        }
    }

    /**
     * Razorpay hands over its payment id, which is recorded as the transaction id.
     */
    override fun onPaymentSuccess(txnId: String?) {
        if (isFromSubscribtion) submitSubscriptionPayment(txnId, "RazorPay") else submitVideoPayment(txnId, "RazorPay")
    }

    /**
     * The error code and message from Razorpay are discarded.
     */
    override fun onPaymentError(i: Int, txnMsg: String?) = Toast.makeText(this, "Payment Failed", Toast.LENGTH_SHORT).show()

    /**
     * Created with the activity; only a TXN_SUCCESS status leads to submission, and every other
     * callback does nothing.
     */
    val paytmCallback = object : PaytmPaymentTransactionCallback {
        override fun onTransactionCancel(p0: String?, p1: Bundle?) {}

        override fun onTransactionResponse(bundle: Bundle?) {
            if (bundle != null) {
                if (bundle["STATUS"] == "TXN_SUCCESS") {
                    if (isFromSubscribtion) submitSubscriptionPayment(bundle.getString("TXNID"), "Paytm")
                    else submitVideoPayment(bundle.getString("TXNID"), "Paytm")
                }
            }
        }

        override fun someUIErrorOccurred(p0: String?) {}
        override fun clientAuthenticationFailed(p0: String?) {}
        override fun networkNotAvailable() {}
        override fun onErrorLoadingWebPage(p0: Int, p1: String?, p2: String?) {}
    }

    // Helper functions....
    fun startRazorpayCheckout(title: String, amount: String, orderId: String?) {
        val checkout = Checkout()
        checkout.setKeyID("YOUR_RAZORPAY_KEY_ID")
        checkout.setImage(R.drawable.logofile)
        try {
            val userEmail: String = session.getString("email")
            val userContact: String = session.getString("phone")
            val finalAmount = amount.toFloat() * 100 // Pass the amount in currency subunits
            val options = JSONObject()
            options.put("name", "Streamix")
            options.put("description", title)
            options.put("order_id", orderId)
            options.put("currency", "INR")
            options.put("amount", finalAmount)
            options.put("prefill.email", userEmail)
            options.put("prefill.contact", userContact)
            checkout.open(this, options)
        } catch (e: Exception) {
            // Failures are only logged; the user sees no message.
            Log.e("TAG", "Error in starting Razorpay Checkout", e)
        }
    }

    /**
     * Logs the analytics purchase first, then posts; the same transaction id fills both instatxnid
     * and instapaymentid, and the reply is handled by the paymentPageUrl branch of onSuccess.
     */
    fun submitSubscriptionPayment(transactionId: String?, paymentGateway: String) {
        paymentEvents(transactionId, subscription.price)
        val payload = HashMap<String, String?>()
        payload["user_id"] = session.getString("user_id")
        payload["name"] = session.getString("name")
        payload["planid"] = subscription.planId
        payload["addamount"] = subscription.price
        payload["status"] = "Payment Success"
        payload["payment_gateway"] = paymentGateway
        payload["payment_source"] = "Android"
        payload["days"] = subscription.days
        payload["instaorderid"] = orderId
        payload["instatxnid"] = transactionId
        payload["instapaymentid"] = transactionId
        payload["instatoken"] = "MID"
        val url = ApiConstants.paymentPageUrl
        networkClient.post(url, url, payload, true)
    }

    /**
     * Sends a smaller payload than the subscription path, and its reply is handled by the
     * paymentUrl branch of onSuccess.
     */
    fun submitVideoPayment(transactionId: String?, paymentGateway: String) {
        paymentEvents(transactionId, individualVideo.price)
        val payload = HashMap<String, String?>()
        payload["user_id"] = session.getString("user_id")
        payload["video_id"] = individualVideo.videoId
        payload["payment_gateway"] = paymentGateway
        payload["payment_source"] = "Android"
        val url = ApiConstants.paymentUrl
        networkClient.post(url, url, payload, true)
    }

    fun paymentEvents(transactionId: String?, price: String) {
        Log.d("devtag", "paymentEvents: ")
        val params = Bundle()
        params.putString("currency", "INR")
        // A price that cannot be parsed as a double throws NumberFormatException before anything
        // is posted.
        params.putDouble("value", price.toDouble())
        params.putString("transaction_id", transactionId)
        AppController.analytics.logEvent("purchase", params)
    }
}
