/*
 * Every tracker builds its event from createEventJson, which stamps the time under "ts", then adds
 * its own keys. It then passes the event to sendEvent, which adds the app's package name and logs
 * the JSON string through a new PayUAnalytics instance. EventTracker holds the general calls; the
 * top-level log methods build the same shape for clicks, option choices and pay-now taps.
 */
package com.payu.ui.model.utils

import android.content.Context
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.payuanalytics.analytics.model.PayUAnalytics
import org.json.JSONObject

/**
 * The checkout screens' analytics: each event is a JSON object logged through PayUAnalytics.
 */
object AnalyticsHelper {

    val eventTracker = EventTracker

    object EventTracker {
        /**
         * The time is in epoch milliseconds; JSONObject.put returns the same object, which is what
         * lets callers chain further puts.
         */
        fun createEventJson(): JSONObject = JSONObject().put("ts", System.currentTimeMillis())

        fun sendEvent(context: Context, event: JSONObject) {
            // put changes the event passed in, so the caller's object also gains package_name.
            PayUAnalytics().log(event.put("package_name", context.packageName).toString())
        }

        fun trackEvent(context: Context, name: String, value: Boolean) =
            sendEvent(context, createEventJson().put("event", name).put("value", value))

        fun trackAction(context: Context, action: String, screen: String) =
            sendEvent(context, createEventJson().put("action", action).put("screen", screen))

        fun trackPayButtonClick(context: Context, option: PaymentOption, extra: Any?) =
            sendEvent(context, createEventJson().put("event", "pay").put("payment_type", option.paymentType))

        fun trackPaymentOption(context: Context, option: PaymentOption, extra: Any?) =
            sendEvent(context, createEventJson().put("event", "option").put("payment_type", option.paymentType))

        @JvmStatic
        fun trackError(context: Context, message: String?) =
            sendEvent(context, createEventJson().put("event", "error").put("message", message))
    }

    fun logClickEvent(context: Context, name: String, section: String) =
        EventTracker.sendEvent(context, EventTracker.createEventJson().put("click", name).put("section", section))

    // The form Java callers use, with the instance and the mask of defaulted arguments
    @JvmStatic
    fun logClickEvent(helper: AnalyticsHelper, context: Context, name: String, section: String, isSaved: Boolean, mask: Int) =
        helper.logClickEvent(context, name, section)

    fun logPaymentOptionEvent(context: Context, type: PaymentType?, name: String, section: String, isSaved: Boolean) =
        EventTracker.sendEvent(context, EventTracker.createEventJson().put("payment_type", type).put("option", name).put("section", section))

    fun logPayNowClicked(context: Context, option: PaymentOption?, section: String) =
        EventTracker.sendEvent(context, EventTracker.createEventJson().put("event", "pay_now").put("payment_type", option?.paymentType).put("section", section))
}
