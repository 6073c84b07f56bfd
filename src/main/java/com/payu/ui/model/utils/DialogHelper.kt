/*
 * Shared UI state for the checkout, held in a Kotlin object. The current snackbar, alert dialog
 * and progress dialog each sit in a single slot, so showing a new snackbar or dialog first
 * dismisses the one the slot holds. The snackbar, dialog and tooltip calls do nothing for a
 * finishing activity. NetworkManager's receiver uses isNetworkAvailable and dismissSnackBar to
 * clear the offline message. getChargesDetail reads the amount from the api layer in
 * SdkUiInitializer.
 */
package com.payu.ui.model.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.net.ConnectivityManager
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.payu.base.models.PaymentCharges
import com.payu.base.models.PaymentType
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.widgets.WidgetRefreshListener
import com.payu.ui.model.widgets.WidgetRegistry

/**
 * The checkout screens' messages: snackbars, dialogs, toasts, tooltips, the progress dialog and
 * the keyboard, with the state they share.
 */
object DialogHelper {
    /**
     * No code here creates it; dismissProgressDialog dismisses whatever was stored and clears the
     * field.
     */
    @JvmField
    var progressDialog: ProgressDialog? = null
    @JvmField
    var snackbar: Snackbar? = null
    @JvmField
    var snackbarAction: View.OnClickListener? = null
    @JvmField
    var snackbarListener: Snackbar.Callback? = null
    @JvmField
    var snackbarCount = 0
    /**
     * dialogCount goes up by one for each dialog that showDialog shows; resetDialogs sets both
     * counters back to zero.
     */
    @JvmField
    var dialogCount = 0
    @JvmField
    var expandedLayoutHeight = 0
    @JvmField
    var collapsedLayoutHeight = 0
    @JvmField
    var savedCardIndex: Int? = null
    @JvmField
    var savedOptionIndex: Int? = null
    private var dialog: AlertDialog? = null

    fun isNetworkAvailable(context: Context?): Boolean {
        // A null context, a missing service or no active network each give false; the result is
        // true only when the active network reports it is connected.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** The merchant's amount with the option's convenience fee. */
    fun getChargesDetail(context: Context, additionalCharge: Double?, paymentType: PaymentType?) =
        buildPaymentParams(SdkUiInitializer.getApiLayer()?.getPayUPaymentParams()?.amount, additionalCharge, null)

    /**
     * The amount stays the string from the payment params, and is null when SdkUiInitializer has
     * no api layer; getChargesDetail passes null for the GST.
     */
    fun buildPaymentParams(amount: String?, additionalCharge: Double?, gst: Double?) =
        PaymentCharges(amount, additionalCharge, gst)

    /** A snackbar with the message and its icon over the activity. */
    fun showSnackBar(message: String, icon: Int, activity: Activity?): Snackbar? {
        if (activity == null || activity.isFinishing) return null
        // Only one snackbar is tracked, so the previous one is dismissed before the new one takes
        // its place in the field.
        dismissSnackBar()
        snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).apply {
            // The icon goes at the start of the material snackbar's text; 0 for the other three
            // sides means no drawable there.
            view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                ?.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
            show()
        }
        return snackbar
    }

    /** The offline snackbar: it stays until the network is back. */
    fun showNoInternetSnackbar(message: String, icon: Int, activity: Activity?): Snackbar? =
        showSnackBar(message, icon, activity)?.apply { duration = Snackbar.LENGTH_INDEFINITE }

    fun dismissSnackBar() {
        snackbar?.dismiss()
        snackbar = null
    }

    fun showDialog(message: String, icon: Int, activity: Activity?) {
        if (activity == null || activity.isFinishing) return
        dismissDialog()
        // The OK button has a null listener, so tapping it only closes the dialog.
        dialog = AlertDialog.Builder(activity).setIcon(icon).setMessage(message)
            .setPositiveButton(android.R.string.ok, null).show()
        dialogCount++
    }

    fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    /**
     * Errors use the same single dialog slot, so an error replaces any dialog already open.
     */
    @JvmStatic
    fun showErrorMessage(message: String, icon: Int, activity: Activity?) = showDialog(message, icon, activity)

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Dismisses the tracked snackbar and dialog and zeroes both counters; the progress dialog is
     * left as it is.
     */
    fun resetDialogs() {
        dismissSnackBar()
        dismissDialog()
        snackbarCount = 0
        dialogCount = 0
    }

    fun showToastMessageLong(context: Context?, message: Int, activity: Activity?) {
        // A null activity still lets the toast show; only a missing context or a finishing
        // activity stops it.
        if (context != null && activity?.isFinishing != true) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }

    fun hideSoftKeyboard(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun buildToolTipData(title: String?, message: String?, activity: Activity, isCvv: Boolean, drawable: Int?) =
        ToolTipModel(title, message, drawable)

    /** A tooltip under the anchor; it closes when tapped or when the screen refreshes its widgets. */
    fun setToolTip(activity: Activity, anchor: View?, offset: Nothing?, data: ToolTipModel) {
        if (anchor == null || activity.isFinishing) return
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(24, 16, 24, 16)
            setBackgroundColor(0xFF0D1B2E.toInt())
            addView(TextView(activity).apply { text = data.title; setTextColor(0xFFFFFFFF.toInt()) })
            addView(TextView(activity).apply { text = data.message; setTextColor(0xFFFFFFFF.toInt()) })
            data.drawable?.let { drawable -> addView(android.widget.ImageView(activity).apply { setImageResource(drawable) }) }
        }
        val popup = PopupWindow(content, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)
        content.setOnClickListener { popup.dismiss() }
        popup.showAsDropDown(anchor, 0, 0, Gravity.START)
        // Each call installs a new WidgetRegistry whose refresh listener dismisses this popup,
        // replacing the registry that any earlier tooltip set.
        WidgetRegistry.instance = WidgetRegistry().apply {
            refreshListener = WidgetRefreshListener { popup.dismiss() }
        }
    }

    fun setToolTipFromModel(activity: Activity?, anchor: View?, offset: Nothing?, model: ToolTipModel) {
        // A null activity shows nothing; offset is typed Nothing?, so the only value it can carry
        // is null.
        if (activity != null) setToolTip(activity, anchor, offset, model)
    }
}
