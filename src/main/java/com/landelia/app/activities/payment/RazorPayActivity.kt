/*
 * Runs a Razorpay payment for either a subscription plan or a single video, chosen in onCreate
 * from the "isFromSub" extra. A payment button posts an amount in paise to orderUrl under
 * orderTag, and onSuccess passes the returned order id to startRazorpayCheckout, which opens the
 * Razorpay Checkout. Razorpay then calls onPaymentSuccess or onPaymentError. Success logs an
 * analytics purchase and posts a confirmation, and onSuccess handles the server's answer to that
 * confirmation by its tag. As in the Paytm screen, onCreate fills only one of subscriptionPlan or
 * individualVideo, and every later step reads the one matching isFromSubscription.
 */
package com.landelia.app.activities.payment

import android.app.Activity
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
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import org.json.JSONObject
import kotlin.properties.Delegates

/**
 * Serves as the ResponseCallback for its own RequestManager and as Razorpay's
 * PaymentResultListener.
 */
class RazorPayActivity : AppCompatActivity(), ResponseCallback, View.OnClickListener,
    PaymentResultListener {
    lateinit var btnRazorpay: ImageView
    lateinit var btnCard: ImageView
    lateinit var tvCall: TextView
    lateinit var tvEmail: TextView
    lateinit var subscriptionPlan: SubscriptionPlan
    lateinit var individualVideo: VideoItem
    var isFromSubscription by Delegates.notNull<Boolean>()

    lateinit var sessionManager: SessionManager
    lateinit var apiClient: RequestManager
    /**
     * The order request is tagged with this string rather than with its URL, and onSuccess matches
     * it to start checkout.
     */
    val orderTag = "RazorpayOrder"
    /**
     * Set from the order reply, then sent as instaorderid once a subscription payment succeeds.
     */
    var orderId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_razor_pay)

        val toolbar = findViewById<View>(R.id.toolbar_videos) as Toolbar
        toolbar.setNavigationIcon(R.drawable.back_button_icon)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.title = "Chose Payment"
        apiClient = RequestManager(this, this)
        btnRazorpay = findViewById(R.id.btn_rezorpay)
        btnCard = findViewById(R.id.btn_card)
        val progressBar: ProgressBar = findViewById(R.id.progressBar)
        tvCall = findViewById(R.id.tv_call)
        tvEmail = findViewById(R.id.tv_email)
        btnRazorpay.setOnClickListener(this)
        btnCard.setOnClickListener(this)
        tvCall.setOnClickListener(this)
        tvEmail.setOnClickListener(this)

        sessionManager = SessionManager(applicationContext)
        val gson = Gson()

        // A missing extra defaults to false, which selects the single-video path.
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
     * id becomes the checkout's order_id. The whole setup sits in try, so a bad price or an SDK
     * error is only logged and no checkout appears.
     */
    fun startRazorpayCheckout(title: String, price: String, id: String?) {
        val activity: Activity = this

        /*
          You need to pass current activity in order to let Razorpay create CheckoutActivity
         */
        val co = Checkout()
        co.setKeyID("YOUR_RAZORPAY_KEY_ID")
        co.setImage(R.drawable.logofile)
        try {

            // Converts rupees to paise as a Float: "149" becomes 14900.0, which is put into the
            // options unchanged.
            val newPrice = (price.toFloat() * 100)

            val email= sessionManager.getString("email")
            val mobileNo= sessionManager.getString("phone")


            val options = JSONObject()
            options.put("name", "STREAMIX")
            options.put("description", title)
            // Android's JSONObject.put with a null value removes the key, so a null id leaves
            // order_id out of the options.
            options.put("order_id", id)
            options.put("currency", "INR")
            Log.i("RazorPay", "makepayment: " + newPrice)
            options.put("amount", newPrice)
            // Dotted names are stored as single literal keys, not as nested objects.
            options.put("prefill.email", email)
            options.put("prefill.contact", mobileNo)
            co.open(activity, options)
        } catch (e: Exception) {
            Log.e("TAG", "Error in starting Razorpay Checkout", e)
        }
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
     * Dispatches on the request tag. Any exception, such as a missing key, is caught and only
     * printed.
     */
    override fun onSuccess(tag: Any?, response: JSONObject) {
        try {
            if (response.getInt("success") == 1) {
                if (tag == orderTag) {
                    // The order id is read from the key named by ApiConstants.infoTitle.
                    orderId = response.getString(ApiConstants.infoTitle)
                    if (isFromSubscription) {
                        startRazorpayCheckout(subscriptionPlan.title, subscriptionPlan.price, orderId)
                    } else {
                        startRazorpayCheckout(
                            "Streamix single video ",
                            individualVideo.price,
                            orderId
                         )
                    }

                } else if (tag == ApiConstants.paymentUrl) {
                    // Stores the paid video's id in the shared ApiConstants field before opening
                    // the details screen; CLEAR_TOP reuses an existing instance in the stack.
                    ApiConstants.selectedVideoId = individualVideo.videoId
                    val intent = Intent(this, ActivityTrailerDetails::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                } else if (tag == ApiConstants.paymentPageUrl) {
                    // Each field is committed on its own, so a missing key midway leaves the
                    // earlier plan fields saved.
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
                    // Clearing the task keeps Back from leading into the finished payment screens.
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


    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_card, R.id.btn_rezorpay -> {
                Log.i("RazorPay", "onClick: ")
                // Picks the price of whichever item onCreate loaded; reading the other lateinit
                // throws.
                val price = if (isFromSubscription)
                    subscriptionPlan.price
                else
                    individualVideo.price

                // The txnid is the current epoch milliseconds, and the amount is rounded to whole
                // paise: "199.99" times 100 gives 19998.999…, which Math.round turns into 19999.
                val subMap = hashMapOf("txnid" to System.currentTimeMillis().toString(),"amount" to "${Math.round(price.toDouble() * 100)}")
                apiClient.post(ApiConstants.orderUrl, orderTag, subMap, true)

            }
            R.id.tv_call -> {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:5550100100")
                startActivity(intent)
            }
            R.id.tv_email -> {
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

    /**
     * paymentId goes to analytics and is sent as both instatxnid and instapaymentid. The posted
     * URL is also the tag, which routes the server's answer in onSuccess.
     */
    override fun onPaymentSuccess(paymentId: String) {

        if (isFromSubscription) {
            logPurchaseEvent(paymentId, subscriptionPlan.price)
            //Send data to server...
            val params = HashMap<String, String>()
            params["user_id"] = sessionManager.getString("user_id")
            params["name"] = sessionManager.getString("name")
            params["planid"] = subscriptionPlan.planId
            params["addamount"] = subscriptionPlan.price
            params["status"] = "Payment Success"
            params["payment_gateway"] = "RazorPay"
            params["payment_source"] = "Android"
            params["days"] = subscriptionPlan.days

            params["instaorderid"] = orderId
            params["instatxnid"] = paymentId
            params["instapaymentid"] = paymentId
            params["instatoken"] = "MID"
            apiClient.post(ApiConstants.paymentPageUrl, ApiConstants.paymentPageUrl, params, true)

        } else {
            logPurchaseEvent(paymentId, individualVideo.price)
            val params = HashMap<String, String>()
            params["user_id"] = sessionManager.getString("user_id")
            params["video_id"] = individualVideo.videoId
            params["payment_gateway"] = "RazorPay"
            params["payment_source"] = "Android"
            apiClient.post(ApiConstants.paymentUrl, ApiConstants.paymentUrl, params, true)


        }
    }

    /**
     * Shows the same toast whatever errorCode or details say.
     */
    override fun onPaymentError(errorCode: Int, details: String?) {
        Toast.makeText(this, "Payment Failed", Toast.LENGTH_SHORT).show()
    }
}
