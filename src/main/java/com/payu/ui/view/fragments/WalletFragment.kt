/*
 * Runs a wallet or UPI payment screen. It reads a PaymentModel from its arguments, binds views,
 * and builds a WalletViewModel whose LiveData values are pushed back into this fragment's public
 * view fields through numbered WalletEventObserver and WalletObserver instances. Input travels the
 * other way: focus changes, the verify link and the phone hint picker result call into the view
 * model, and the pay button wraps the chosen option in a new PaymentModel for
 * SdkUiInitializer.apiLayer. View fields must be assigned in onCreateView before the observers are
 * registered, because WalletObserver writes to them directly. Both click paths check connectivity
 * first and otherwise show a no-internet dialog.
 */
package com.payu.ui.view.fragments

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.auth.api.credentials.Credential
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.ui.DrawableRes
import com.payu.ui.IdRes
import com.payu.ui.LayoutRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringRes
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.utils.AnalyticsHelper
import com.payu.ui.model.utils.DialogHelper
import com.payu.ui.viewmodel.ChargesViewModel
import com.payu.ui.viewmodel.WalletViewModel
import java.util.HashMap
import com.payu.ui.viewmodel.ViewModelFactory

class WalletFragment : Fragment(), View.OnClickListener,
    View.OnFocusChangeListener {
    /**
     * Stays null if the activity is finishing or destroyed when the view is created; every later
     * viewModel?. call is then skipped.
     */
    @JvmField
    var viewModel: WalletViewModel? = null
    /**
     * Set from the "paymentModel" argument in onCreate, then used for charges, for the view model
     * factory params and for the verify analytics event.
     */
    var paymentModel: PaymentModel? = null
    /**
     * The view references are filled in onCreateView and are null before then; WalletObserver
     * reads and writes them from outside this class.
     */
    @JvmField
    var walletIcon: ImageView? = null
    @JvmField
    var walletName: TextView? = null
    @JvmField
    var walletFooter: LinearLayout? = null
    @JvmField
    var footerWalletName: TextView? = null
    @JvmField
    var phoneNumberLabel: TextView? = null
    @JvmField
    var phoneNumberLayout: RelativeLayout? = null
    @JvmField
    var phoneNumberInput: EditText? = null
    @JvmField
    var verifyNumberText: TextView? = null
    @JvmField
    var verifyProgress: ProgressBar? = null
    var verifiedIcon: ImageView? = null
    @JvmField
    var verifiedText: TextView? = null
    @JvmField
    var consentText: TextView? = null
    @JvmField
    var siSummaryTitleLayout: RelativeLayout? = null
    @JvmField
    var siSummaryTitle: TextView? = null
    @JvmField
    var payButton: Button? = null
    /**
     * Holds the elapsedRealtime of the last accepted pay click; it starts at 0, so the first click
     * passes once the device has been up more than a second.
     */
    var lastClickTime = 0L
    /**
     * Creates a new ConnectivityReceiver on each call, stores it in NetworkManager and registers
     * it on the application context for connectivity broadcasts, then shows the no-internet
     * dialog.
     */
    fun showNoInternetError() {
        val receiver = NetworkManager.ConnectivityReceiver()
        NetworkManager.connectivityReceiver = receiver
        requireContext().applicationContext?.also { context ->
            context.registerReceiver(
                receiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
        }
        DialogHelper.showDialog(
            resources.getString(StringRes.payu_no_internet_connection),
            DrawableRes.payu_no_internet,
            activity
        )
    }

    // Request code of the phone number hint picker
    @JvmField
    val credentialRequestCode = 1000

    /**
     * Reads the model here so it is ready before onCreateView passes it to the view models.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.also {
            paymentModel = it.getParcelable("paymentModel")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        val view = inflater.inflate(LayoutRes.fragment_wallet, container, false)

        walletName = view.findViewById(IdRes.tvWalletName)
        phoneNumberLabel = view.findViewById(IdRes.tvPhoneNumberLabel)
        verifyNumberText = view.findViewById(IdRes.tvVerifyNumber)
        verifiedText = view.findViewById(IdRes.tvVerifiedText)
        footerWalletName = view.findViewById(IdRes.tvFooterWalletName)
        payButton = view.findViewById(IdRes.btnPay)
        walletFooter = view.findViewById(IdRes.llWalletFooter)
        walletIcon = view.findViewById(IdRes.ivWallet)
        val switchWallet = view.findViewById<SwitchCompat>(IdRes.switchSaveWallet)
        verifyProgress = view.findViewById(IdRes.pbVerify)
        verifiedIcon = view.findViewById(IdRes.ivVerified)
        phoneNumberLayout = view.findViewById(IdRes.rlPhoneNumber)
        phoneNumberInput = view.findViewById(IdRes.etPhone)
        siSummaryTitle = view.findViewById(IdRes.tv_si_summary_title)
        siSummaryTitleLayout = view.findViewById(IdRes.tv_si_summary_title_layout)
        // This fragment is the single listener; onClick and onFocusChange tell the views apart by
        // id.
        phoneNumberInput?.onFocusChangeListener = this
        verifyNumberText?.setOnClickListener(this)
        payButton?.setOnClickListener(this)
        phoneNumberInput?.addTextChangedListener(PhoneTextWatcher(this))
        consentText = view.findViewById(IdRes.tv_consent_text)
        // Throws when the fragment has no activity.
        val activity = activity ?: throw Exception("Invalid Activity")
        // The ChargesViewModel is scoped to the activity, so these charges are shared with
        // anything else in that activity; both values are null when no model was passed.
        ViewModelProvider(activity).get(ChargesViewModel::class.java).apply {
            setCharges(
                paymentModel?.paymentOption?.additionalCharge,
                paymentModel?.paymentOption?.gst
            )
        }


        // The WalletViewModel is fragment scoped and receives the payment model through the
        // factory's params map under "paymentModel".
        if (!activity.isFinishing && !activity.isDestroyed) {
            val params = HashMap<String, Any?>()
            params["paymentModel"] = paymentModel
            viewModel = ViewModelProvider(
                this,
                ViewModelFactory(activity.application, params)
            ).get(WalletViewModel::class.java)
        }

        // Each LiveData gets an observer tied to this fragment, plus a kind number that picks the
        // view update; WalletEventObserver and WalletObserver number their kinds independently.
        viewModel?.verifyNumberError?.observe(
            this,
            WalletEventObserver(this, 5)
        )

        viewModel?.phoneNumberError?.observe(
            this,
            WalletEventObserver(this, 9)
        )
        viewModel?.verifyButtonEnabled?.observe(
            this,
            WalletEventObserver(this, 10)
        )

        viewModel?.payButtonEnabled?.observe(
            this,
            WalletEventObserver(this, 11)
        )
        viewModel?.verifyLoading?.observe(
            this,
            WalletEventObserver(this, 12)
        )
        viewModel?.verifiedState?.observe(
            this,
            WalletEventObserver(this, 13)
        )
        viewModel?.verifyTextVisible?.observe(
            this,
            WalletEventObserver(this, 14)
        )

        viewModel?.verifyColor?.observe(
            this,
            WalletEventObserver(this, 0)
        )

        viewModel?.footerVisible?.observe(
            this,
            WalletEventObserver(this, 1)
        )

        // WalletObserver kind 0 shows or hides the verified icon, and kind 1 does the same for the
        // verify link.
        viewModel?.verifiedIconVisible?.observe(
            this,
            WalletObserver(this, 0)
        )
        viewModel?.verifyVisible?.observe(
            this,
            WalletObserver(this, 1)
        )

        viewModel?.keyboardVisible?.observe(
            this,
            WalletEventObserver(this, 2)
        )
        viewModel?.amountText?.observe(
            this,
            WalletEventObserver(this, 3)
        )
        viewModel?.walletLoading?.observe(
            this,
            WalletEventObserver(this, 4)
        )
        // WalletObserver kinds 2 to 6 set the verified text colour, show or hide the keyboard,
        // show or hide the verified text, set the phone text and set the maximum input length.
        viewModel?.verifiedTextColor?.observe(
            this,
            WalletObserver(this, 2)
        )
        viewModel?.keyboardFocus?.observe(
            this,
            WalletObserver(this, 3)
        )
        viewModel?.verifiedTextVisible?.observe(
            this,
            WalletObserver(this, 4)
        )
        viewModel?.phoneNumberText?.observe(
            this,
            WalletObserver(this, 5)
        )
        viewModel?.maxLengthSignal?.observe(
            this,
            WalletObserver(this, 6)
        )
        viewModel?.sessionExpired?.observe(
            this,
            WalletEventObserver(this, 6)
        )
        viewModel?.networkError?.observe(
            this,
            WalletEventObserver(this, 7)
        )
        viewModel?.walletNameText?.observe(
            this,
            WalletEventObserver(this, 8)
        )

        // The screen opens on the phone field, and the view model is told of that focus
        // explicitly.
        phoneNumberInput?.requestFocus()
        viewModel?.setPhoneFieldFocused(true)

        return view
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == IdRes.tvVerifyNumber) {
            // Moves focus from the input to its layout before verifying.
            phoneNumberLayout?.requestFocus()
            // When online, any open dialog is dismissed and an analytics event is sent if a
            // payment type and a live activity exist; verifyNumber runs in every online case.
            if (DialogHelper.isNetworkAvailable(context)) {
                DialogHelper.dismissDialog()
                paymentModel?.let { paymodel ->
                    paymodel.paymentOption?.paymentType?.let { paymentType ->
                        activity?.takeIf { !it.isFinishing }?.let { activity ->
                            AnalyticsHelper.EventTracker.run {
                                try {
                                    val params = createEventJson()
                                    // Every type other than UPI is reported as "Olamoney".
                                    if (paymentType == PaymentType.UPI) params.put(
                                        "type",
                                        "UPI"
                                    ) else params.put(
                                        "type",
                                        "Olamoney"
                                    )
                                    params.put(
                                        "event_value",
                                        "Verify Api Called"
                                    )
                                    sendEvent(activity.applicationContext, params)
                                } catch (e: Exception) {
                                    // An analytics failure is only printed and does not stop the
                                    // verify call below.
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
                viewModel?.verifyNumber(phoneNumberInput?.text.toString())
            } else {
                showNoInternetError()
            }
        } else if (id == IdRes.btnPay) {
            // Ignores pay clicks that come less than 1000 ms after the last accepted one. For
            // example, with a last click at 5000 ms, a tap at 5600 gives 600 and returns, and a
            // tap at 6200 gives 1200 and proceeds. Only accepted clicks move the timestamp.
            val now = SystemClock.elapsedRealtime()
            val diff = now - lastClickTime
            if (diff < 1000) {
                return
            }
            lastClickTime = SystemClock.elapsedRealtime()

            // The check comes after the debounce, so an offline tap still starts a new one-second
            // window.
            if (DialogHelper.isNetworkAvailable(context)) {
                DialogHelper.dismissDialog()
                val paymentOption = viewModel?.paymentOption
                val activity = activity
                if (paymentOption != null && activity != null && !activity.isFinishing) {
                    // The payment option is tracked only when an option and a non-finishing
                    // activity are present.
                    AnalyticsHelper.EventTracker.trackPaymentOption(
                        activity.applicationContext,
                        paymentOption,
                        null
                    )
                }
                viewModel?.let { walletViewModel ->
                    val phone = phoneNumberInput?.text
                        .toString()
                        .trim()

                    // The trimmed input goes to phoneNumber for WALLET and to vpa for UPI, and
                    // every other type does nothing. The option must match the type, otherwise the
                    // cast throws ClassCastException.
                    when (walletViewModel.paymentType) {
                        PaymentType.WALLET -> {
                            val walletOption = walletViewModel.paymentOption as WalletOption
                            walletOption.phoneNumber = phone

                            // When apiLayer is null, no payment is made. Otherwise a fresh
                            // PaymentModel carries the edited option and the view model's flow
                            // state, and the amount and additional charge go into the payment
                            // params.
                            SdkUiInitializer.apiLayer?.also {
                                val model = PaymentModel().apply {
                                    this.paymentOption = walletOption
                                    this.paymentFlowState = walletViewModel.paymentFlowState
                                }
                                it.makePayment(
                                    model,
                                    DialogHelper.buildPaymentParams(
                                        walletViewModel.paymentAmount,
                                        walletOption.additionalCharge,
                                        null
                                    )
                                )
                            }
                        }

                        PaymentType.UPI -> {
                            val upiOption = walletViewModel.paymentOption as UPIOption
                            upiOption.vpa = phone

                            SdkUiInitializer.apiLayer?.run {
                                val model = PaymentModel().apply {
                                    this.paymentOption = upiOption
                                    paymentFlowState = walletViewModel.paymentFlowState
                                }
                                makePayment(
                                    model,
                                    DialogHelper.buildPaymentParams(
                                        walletViewModel.paymentAmount,
                                        upiOption.additionalCharge,
                                        null
                                    )
                                )
                            }
                        }

                        else -> Unit
                    }
                }
            } else {
                showNoInternetError()
            }
        }
    }


    /**
     * Forwards focus changes only for the phone input.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        v?.let { view ->
            if (view.id == IdRes.etPhone) {
                viewModel?.setPhoneFieldFocused(hasFocus)
            }
        }
    }

    /**
     * Handles the phone number hint picker, identified by credentialRequestCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == credentialRequestCode) {
            // Any result for this request clears the pending flag, whether it is accepted or
            // cancelled.
            viewModel?.credentialPending = false

            if (resultCode == Activity.RESULT_OK && data != null) {
                val credential: Credential? =
                    data.getParcelableExtra(Credential.EXTRA_KEY)

                // For example, a hinted "+441234567890" is stored as "1234567890" and verified.
                // The LiveData update also reaches the input through WalletObserver kind 5. A
                // result of RESULT_OK with no credential or an empty id changes nothing more.
                if (credential != null && credential.id.isNotEmpty()) {
                    viewModel?.let { walletViewModel ->
                        walletViewModel.verifying = false
                        // Keep only the last 10 digits of the hinted number
                        walletViewModel.phoneNumberText.value = credential.id.trim().takeLast(10)
                        walletViewModel.verifyNumber(walletViewModel.phoneNumberText.value.toString())
                    }
                }
            } else {
                // On cancel or missing data, verifying is cleared and keyboardFocus is set to
                // false, which WalletObserver kind 3 turns into showing the soft keyboard.
                viewModel?.verifying = false
                viewModel?.keyboardFocus?.value = false
            }
        }
    }
}
