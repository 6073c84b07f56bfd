/*
 * Collects a bank beneficiary's details (account number, holder name, IFSC, account type and
 * verification mode), checks them as the user types, and starts the payment when the pay button is
 * pressed. The fragment passes focus changes, edits and clicks to a BankAccountViewModel, which
 * holds the validity flags and exposes observable state that the observers registered in
 * onCreateView apply back to the views. Account type and verification mode are picked in a
 * CardDeleteSheet opened through showBottomSheet. The sheet calls back onVerificationSheetReady,
 * where its radio buttons are wired to update the fragment and the view model. onCreate must run
 * before onCreateView, because the payment model read from the arguments feeds both the view model
 * factory and the charges update.
 */
package com.payu.ui.view.fragments

import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.payu.base.models.PayUBeneficiaryAccountType
import com.payu.base.models.PayUBeneficiaryDetail
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentType
import com.payu.ui.DrawableRes
import com.payu.ui.IdRes
import com.payu.ui.LayoutRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringRes
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.utils.AnalyticsHelper
import com.payu.ui.model.utils.DialogHelper
import com.payu.ui.model.widgets.CardDeleteSheet
import com.payu.ui.viewmodel.BankAccountViewModel
import com.payu.ui.viewmodel.ChargesViewModel
import java.util.HashMap
import androidx.fragment.app.Fragment
import com.payu.ui.viewmodel.ViewModelFactory

/**
 * Acts as its own focus, click, text and sheet listener, so one instance handles events from every
 * input and from the sheets it opens; the callbacks tell the inputs apart by view id or by which
 * field has focus.
 */
class BottomSheetFragment : Fragment(), View.OnFocusChangeListener, View.OnClickListener,
    CardDeleteSheet.CardDeleteSheetListener, TextWatcher {
    /**
     * Label text of the account type radio button last checked in the sheet; the pay button reads
     * it, and any value other than the two labels it lists, null included, is sent as savings.
     */
    var accountType: String? = null
    var viewModel: BankAccountViewModel? = null
    /**
     * Holds the sheet most recently created by showBottomSheet; each call replaces it.
     */
    var bottomSheet: CardDeleteSheet? = null
    var paymentModel: PaymentModel? = null
    /**
     * Id of the last checked account type radio button, kept so a reopened sheet shows the earlier
     * choice.
     */
    var selectedAccountTypeId: Int? = null

    //addNewNetBankingLayout
    var accountNumberInput: EditText? = null
    var accountHolderInput: EditText? = null
    var ifscInput: EditText? = null
    var ifscErrorText: TextView? = null
    @JvmField
    var ifscProgress: ProgressBar? = null
    var accountTypeInput: EditText? = null
    var bankImage: ImageView? = null
    var accountNumberLayout: RelativeLayout? = null
    @JvmField
    var accountHolderLayout: RelativeLayout? = null
    @JvmField
    var ifscLayout: RelativeLayout? = null
    @JvmField
    var accountTypeLayout: RelativeLayout? = null
    var accountNumberLabel: TextView? = null
    var payButton: Button? = null
    @JvmField
    var consentText: TextView? = null
    @JvmField
    var accountNumberErrorText: TextView? = null
    @JvmField
    var verificationModeLayout: RelativeLayout? = null
    var verificationModeContainer: LinearLayout? = null
    var verificationModeInput: EditText? = null
    var siSummaryTitle: TextView? = null
    var siSummaryLayout: RelativeLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays null when the fragment has no arguments or none stored under paymentModel.
        arguments?.let { paymentModel = it.getParcelable("paymentModel") }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(LayoutRes.add_net_banking_details_layout, container, false)
        accountNumberInput = view.findViewById(IdRes.et_account_number)
        accountHolderInput = view.findViewById(IdRes.et_account_holder_name)
        ifscInput = view.findViewById(IdRes.etIfsc)
        // IFSC entry is upper-cased as it is typed and capped at 11 characters, which matches the
        // 11-character uppercase pattern checked in afterTextChanged.
        ifscInput?.filters = arrayOf<InputFilter>(InputFilter.AllCaps(), InputFilter.LengthFilter(11))
        ifscErrorText = view.findViewById(IdRes.tvIfscError)
        ifscProgress = view.findViewById(IdRes.pbfetchIfsc)
        accountTypeInput = view.findViewById(IdRes.et_account_type)
        bankImage = view.findViewById(IdRes.iv_bank_image)
        accountNumberLayout = view.findViewById(IdRes.rlAccountNumber)
        payButton = view.findViewById(IdRes.btnPay)
        consentText = view.findViewById(IdRes.tv_consent_text)
        accountNumberErrorText = view.findViewById(IdRes.tvAccountNumberMinLengthError)
        accountHolderLayout = view.findViewById(IdRes.rlAccountHolderName)
        ifscLayout = view.findViewById(IdRes.rlIfsc)
        accountTypeLayout = view.findViewById(IdRes.rlAccountType)
        accountNumberLabel = view.findViewById(IdRes.tvAccountNumberLabel)
        verificationModeLayout = view.findViewById(IdRes.rlVerificationMode)
        verificationModeContainer = view.findViewById(IdRes.llVerificationMode)
        verificationModeInput = view.findViewById(IdRes.et_verification_mode)
        siSummaryTitle = view.findViewById(IdRes.tv_si_summary_title)
        siSummaryLayout = view.findViewById(IdRes.tv_si_summary_title_layout)
        // The pay button starts at half opacity and disabled, so it can't be pressed before any
        // field has been checked.
        payButton?.run {
            alpha = 0.5f
            isEnabled = false
        }

        // Focus changes on the three typed fields drive border and error updates, and every text
        // change goes to afterTextChanged; the account type and verification mode fields open
        // sheets on click instead of taking typed input.
        accountNumberInput?.onFocusChangeListener = this
        accountHolderInput?.onFocusChangeListener = this
        ifscInput?.onFocusChangeListener = this
        accountTypeInput?.setOnClickListener(this)
        verificationModeInput?.setOnClickListener(this)
        accountNumberInput?.addTextChangedListener(this)
        accountHolderInput?.addTextChangedListener(this)
        ifscInput?.addTextChangedListener(this)
        accountTypeInput?.addTextChangedListener(this)
        payButton?.setOnClickListener(this)

        // The payment model goes to the view model factory in a map, under the same key used in
        // the arguments.
        val map = HashMap<String, PaymentModel?>().apply { put("paymentModel", paymentModel) }
        // The view model is created only while the activity is alive; if the activity is finishing
        // or destroyed, viewModel stays null and every later viewModel?. call does nothing.
        activity?.let { activity ->
            if (!activity.isFinishing && !activity.isDestroyed) {
                val factory = ViewModelFactory(activity.application, map)
                viewModel = ViewModelProvider(this, factory).get(BankAccountViewModel::class.java)
                // The charges view model comes from the activity's scope, so other screens of the
                // same activity share it; a null activity at this point throws.
                val chargesViewModel = this@BottomSheetFragment.activity?.let { ViewModelProvider(it).get(ChargesViewModel::class.java) }
                    ?: throw Exception("Invalid Activity")

                val additionalCharge = paymentModel?.paymentOption?.additionalCharge
                val gst = paymentModel?.paymentOption?.gst
                // Treated as a standing-instruction registration only when the option is net
                // banking and SI params are set; for example, a net banking option with no SI
                // params gives false.
                val isSIRegistrationCall = paymentModel?.paymentOption?.paymentType == PaymentType.NB && SdkUiInitializer.getApiLayer()?.payUPaymentParams?.payUSIParams != null

                chargesViewModel.updateChargesDetails(
                    transactionFee = additionalCharge,
                    gst = gst,
                    isSIRegistrationCall = isSIRegistrationCall
                )
            }
        }

        // Each observable is bound with this fragment as owner, and each observer gets its own
        // integer.
        viewModel?.accountNumberError?.observe(this, BottomSheetObserver(this@BottomSheetFragment,8))
        viewModel?.accountHolderFocused?.observe(this, BottomSheetObserver(this@BottomSheetFragment,10))
        viewModel?.ifscDetails?.observe(this, BottomSheetObserver(this@BottomSheetFragment,11))
        viewModel?.verificationModeSheetLayout?.observe(this, BottomSheetObserver(this@BottomSheetFragment,12))
        viewModel?.accountTypeSheetLayout?.observe(this, BottomSheetObserver(this@BottomSheetFragment,0))
        viewModel?.bankLogo?.observe(this, BottomSheetObserver(this@BottomSheetFragment,1))
        viewModel?.accountNumberLabelText?.observe(this, BottomSheetObserver(this@BottomSheetFragment,2))
        viewModel?.consentMessage?.observe(this, ViewStateObserver(this, 0))
        viewModel?.accountNumberBackground?.observe(this, ViewStateObserver(this, 1))
        viewModel?.accountHolderBackground?.observe(this, ViewStateObserver(this, 2))
        viewModel?.ifscBackground?.observe(this, ViewStateObserver(this, 3))
        viewModel?.accountTypeBackground?.observe(this, ViewStateObserver(this, 4))
        viewModel?.verificationModeBackground?.observe(this, ViewStateObserver(this, 5))
        viewModel?.payButtonEnabled?.observe(this, ViewStateObserver(this, 6))
        viewModel?.ifscError?.observe(this, BottomSheetObserver(this@BottomSheetFragment,3))
        viewModel?.ifscFetchInProgress?.observe(this, BottomSheetObserver(this@BottomSheetFragment,4))
        viewModel?.accountTypeSelection?.observe(this, BottomSheetObserver(this@BottomSheetFragment,5))
        viewModel?.siSummaryTitleText?.observe(this, BottomSheetObserver(this@BottomSheetFragment,6))
        viewModel?.siSummaryVisible?.observe(this, BottomSheetObserver(this@BottomSheetFragment,7))
        viewModel?.verificationModeVisible?.observe(this, BottomSheetObserver(this@BottomSheetFragment,9))
        // The view model is told about the starting focus directly, instead of waiting for the
        // focus listener.
        accountNumberInput?.requestFocus()
        viewModel?.onAccountNumberFocusChanged(true)
        return view
    }

    /**
     * Every focus change first clears the highlight on the two sheet-backed fields and then
     * handles the view with the matching id; for any other view only that clearing happens.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        viewModel?.highlightAccountTypeField(false)
        viewModel?.highlightVerificationModeField(false)
        when (view?.id) {
            IdRes.et_account_number -> {
                viewModel?.onAccountNumberFocusChanged(hasFocus)
                // Validation runs both when the field gains focus and when it loses it, and the
                // focus state is passed along with the text.
                viewModel?.validateAccountNumber(accountNumberInput?.text?.toString(), hasFocus)
            }
            // On gaining focus, an invalid code gets a null error and the highlighted border; on
            // losing focus, a valid code goes back to the normal border, while an invalid one gets
            // the invalid-IFSC message and the red border.
            IdRes.etIfsc -> viewModel?.run {
                when (hasFocus) {
                    true -> {
                        if (!isIfscValid) ifscError.setValue(null)
                        ifscBackground.value = DrawableRes.payu_rounded_corner_image_for_edittext_highlighted
                    }
                    else -> when {
                        isIfscValid -> {
                            ifscBackground.value = DrawableRes.payu_rounded_corner_image_for_edittext
                        }
                        else -> {
                            ifscError.value = appContext.getString(StringRes.payu_invalid_ifsc_code)
                            ifscBackground.value = DrawableRes.payu_rounded_corner_image_red
                        }
                    }
                }
            }
            // Losing focus turns the holder border red unless isAccountHolderNameValid is set, and
            // afterTextChanged sets that flag from a non-blank trimmed name.
            IdRes.et_account_holder_name -> viewModel?.run {
                when (hasFocus) {
                    true -> {
                        accountHolderFocused.value = true
                        accountHolderBackground.value = DrawableRes.payu_rounded_corner_image_for_edittext_highlighted
                    }
                    else -> {
                        accountHolderFocused.value = false
                        when {
                            isAccountHolderNameValid -> accountHolderBackground.setValue(
                                DrawableRes.payu_rounded_corner_image_for_edittext
                            )
                            else -> accountHolderBackground.setValue(
                                DrawableRes.payu_rounded_corner_image_red
                            )
                        }
                    }
                }
            }
        }
    }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * Only the focused field is checked, tested in the order account number, IFSC, holder name; an
     * edit made while none of the three has focus, such as the account type text set from the
     * sheet, only reaches validateForm.
     */
    override fun afterTextChanged(s: Editable?) {
        when {
            accountNumberInput!!.hasFocus() -> viewModel?.validateAccountNumber(accountNumberInput?.text?.toString(), accountNumberInput!!.hasFocus())
            ifscInput!!.hasFocus() -> viewModel?.run {
                // The trimmed code is stored on the view model before the length and pattern
                // checks, so the view model always holds the latest entry.
                ifscCode = ifscInput?.text.toString().trim()
                when {
                    // Under 11 characters the code is treated as unfinished rather than wrong:
                    // validity is cleared but no message is shown, so a 7-character entry like
                    // ABCD012 keeps the highlighted border.
                    ifscCode.length < 11 -> {
                        isIfscValid = false
                        ifscError.value = null
                        ifscBackground.value = DrawableRes.payu_rounded_corner_image_for_edittext_highlighted
                    }
                    // A full 11-character alphanumeric code starts the IFSC lookup, with the view
                    // model passed as the second argument; isIfscValid is not set here, so it
                    // depends on what the lookup does.
                    ifscCode.matches("^[A-Z0-9]{11}$".toRegex()) -> {
                        ifscError.value = null
                        ifscBackground.value = DrawableRes.payu_rounded_corner_image_for_edittext_highlighted
                        SdkUiInitializer.getApiLayer()
                            ?.fetchIFSCDetails(ifscInput?.text.toString(), this)
                    }
                    else -> {
                        isIfscValid = false
                        ifscError.value = appContext.getString(StringRes.payu_invalid_ifsc_code)
                        ifscBackground.value = DrawableRes.payu_rounded_corner_image_red
                    }
                }
            }
            // The holder name counts as valid as soon as its trimmed text is non-empty.
            accountHolderInput!!.hasFocus() -> viewModel?.isAccountHolderNameValid = (accountHolderInput?.text.toString().trim().isNotEmpty())
        }
        // The whole form is validated after every edit, whichever field changed.
        viewModel?.validateForm()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun onClick(view: View?) {
        when (view?.id) {
            // Requesting focus on the row takes focus off the text inputs, so their onFocusChange
            // handling runs before the sheet layout id is set on the view model.
            IdRes.et_account_type -> {
                accountTypeLayout?.requestFocus()
                viewModel?.accountHolderFocused?.value = false
                viewModel?.accountHolderFocused?.value = false
                viewModel?.accountTypeSheetLayout?.value = LayoutRes.account_type_bottom_sheet_layout
            }
            // Same steps as for account type, using the verification mode row and sheet layout.
            IdRes.et_verification_mode -> {
                verificationModeLayout?.requestFocus()
                viewModel?.accountHolderFocused?.value = false
                viewModel?.accountHolderFocused?.value = false
                viewModel?.verificationModeSheetLayout?.value = LayoutRes.mode_of_verification_type_bottom_sheet_layout
            }
            // The payment goes ahead only when a network is available; otherwise a connectivity
            // receiver is registered and a no-internet snackbar is shown.
            IdRes.btnPay -> {
                if (DialogHelper.isNetworkAvailable(context)) {
                    DialogHelper.dismissProgressDialog()
                    viewModel?.run {
                        // Beneficiary details are set only when SI params exist, because the safe
                        // calls skip this step otherwise; a verification mode is added only when
                        // one was chosen in the sheet.
                        SdkUiInitializer.getApiLayer()
                            ?.payUPaymentParams?.payUSIParams?.setBeneficiaryDetail(
                                PayUBeneficiaryDetail.Builder()
                                    .setBeneficiaryName(accountHolderInput?.text.toString().trim())
                                    .setBeneficiaryAccountNumber(accountNumberInput?.text.toString().trim())
                                    .setBeneficiaryIfsc(ifscInput?.text.toString().trim())
                                    .setBeneficiaryAccountType(
                                        when (accountType) {
                                            "Savings account" -> PayUBeneficiaryAccountType.SAVINGS
                                            "Current account" -> PayUBeneficiaryAccountType.CURRENT
                                            else -> PayUBeneficiaryAccountType.SAVINGS
                                        }
                                    ).apply { if (selectedVerificationMode.isNotEmpty()) setVerificationMode(selectedVerificationMode) }
                                    .build()
                            )
                        AnalyticsHelper.logPayNowClicked(appContext, selectedPaymentOption, selectedVerificationMode)

                        // The model sent here is built new from the view model's selected option
                        // and flow state, not taken from the arguments; the charges come from that
                        // option's additional charge and payment type.
                        SdkUiInitializer.getApiLayer()?.makePayment(
                            PaymentModel().apply {
                                paymentOption = selectedPaymentOption
                                paymentFlowState = currentFlowState
                            },
                            DialogHelper.getChargesDetail(appContext, selectedPaymentOption!!.additionalCharge, selectedPaymentOption?.paymentType))
                    }
                } else {
                    // The receiver is registered on the application context and stored in
                    // NetworkManager, so its registration is not tied to this fragment's view.
                    val applicationContext = context?.applicationContext
                    val receiver = NetworkManager.ConnectivityReceiver()
                    NetworkManager.connectivityReceiver = receiver
                    applicationContext?.registerReceiver(
                        receiver,
                        IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
                    )
                    DialogHelper.showSnackBar(
                        resources.getString(StringRes.payu_no_internet_connection),
                        DrawableRes.payu_no_internet,
                        activity
                    )
                }
            }
        }
    }

    /**
     * A sheet calls this once its view is ready; the tag decides whether it is the verification
     * mode picker or, for any other tag, the account type picker.
     */
    override fun onVerificationSheetReady(
        verificationModeView: View,
        bottomSheet: CardDeleteSheet
    ) {
        when {
            bottomSheet.tag == "VerificationMode_Bottom_Sheet_Tag" -> {
                viewModel?.highlightAccountTypeField(false)
                viewModel?.highlightVerificationModeField(true)
                val rbNetBanking : RadioButton = verificationModeView.findViewById(IdRes.rb_net_banking)
                val rbDebitCard : RadioButton = verificationModeView.findViewById(IdRes.rb_debit_card)
                // Shows a mode chosen earlier: NET_BANKING checks the net banking button and any
                // other non-empty value checks debit card; with no choice yet, neither button is
                // changed.
                if(!TextUtils.isEmpty(viewModel?.selectedVerificationMode)) {
                    if(viewModel?.selectedVerificationMode == "NET_BANKING") {
                        rbNetBanking.isChecked = true
                        rbDebitCard.isChecked = false
                    } else {
                        rbDebitCard.isChecked = true
                        rbNetBanking.isChecked = false
                    }
                }
                // Each button reports its fixed mode string to the view model; the sheet is not
                // dismissed here, unlike the account type picker.
                rbNetBanking.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View?) {
                        viewModel?.selectVerificationMode("NET_BANKING")
                    }
                })

                rbDebitCard.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View?) {
                        viewModel?.selectVerificationMode("DEBIT_CARD")
                    }
                })
            }
            else -> {
                viewModel?.highlightVerificationModeField(false)
                viewModel?.highlightAccountTypeField(true)

                // The earlier choice is checked before the listener is attached, so restoring it
                // doesn't run the listener or dismiss the sheet.
                selectedAccountTypeId?.let { id ->
                    verificationModeView.findViewById<RadioGroup>(IdRes.rg_account_type)?.check(id)
                }

                verificationModeView.findViewById<RadioGroup>(IdRes.rg_account_type)
                    ?.setOnCheckedChangeListener { group, checkedId ->
                        selectedAccountTypeId = checkedId
                        accountType = group.findViewById<RadioButton>(checkedId)?.text?.toString()
                        viewModel?.let { vm ->
                            val accountType = accountType
                            // Valid only when the label, compared without regard to case, equals
                            // the savings or current type name; null, empty or blank labels are
                            // invalid.
                            vm.isAccountTypeValid = if (accountType == null || accountType.isEmpty()) false
                            else if (accountType.trim().isEmpty()) false
                            else accountType.equals(PayUBeneficiaryAccountType.SAVINGS.typeName, true) || accountType.equals(PayUBeneficiaryAccountType.CURRENT.typeName, true)
                        }
                        // The validity flag is set before this setText, because the text change
                        // runs afterTextChanged and so validateForm, which then sees the new
                        // value.
                        accountTypeInput?.setText(accountType)
                        viewModel?.dismissBottomSheet()
                    }
            }
        }
        // The close icon dismisses the sheet through the view model for both kinds of sheet.
        verificationModeView.findViewById<ImageView>(IdRes.ivCloseIcon)?.setOnClickListener { viewModel?.dismissBottomSheet() }
    }

    override fun adjustInputForSheet() {
        // Keeps the soft keyboard hidden on the activity window while a sheet is used.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    companion object {
        @JvmStatic
        fun showBottomSheet(fragment: BottomSheetFragment, bottomSlideView: Int, tag: String) {
            fragment.activity?.let { activity ->
                if (!activity.isFinishing && !activity.isDestroyed) {
                    val sheet = CardDeleteSheet().apply {
                        arguments = Bundle().apply { putInt("layoutId", bottomSlideView) }
                    }
                    fragment.bottomSheet = sheet
                    sheet.show(activity.supportFragmentManager, tag)
                    fragment.bottomSheet?.listener = fragment
                }
            }
        }
    }
}
