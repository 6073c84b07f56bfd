/*
 * Collects a card payment form's input (card number, expiry, CVV and name on card, plus a mobile
 * number and a separate 16-digit card number in EMI flows), validates it into a PaymentViewModel
 * and renders that model's LiveData back onto the views. onCreate must run first, because it reads
 * the emiList, paymentState and initiated_from arguments. onCreateView uses them to build a plain
 * PaymentViewModel, an EmiViewModel or an EmiMobileViewModel. Text changes then arrive in
 * onInputChanged, focus changes in onFocusChange, switch changes in onCheckedChanged and taps in
 * onClick, all keyed by view id and all writing into the single cardViewModel. The view model
 * answers through the observers registered in onCreateView. The pay button ends either in
 * makePayment or, when offline, in a connectivity receiver and a snackbar.
 */
package com.payu.ui.view.fragments

import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.payu.base.models.CardScheme
import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.EmiTenureAdapter
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.models.TooltipInfo
import com.payu.ui.model.utils.AnalyticsHelper
import com.payu.ui.model.utils.DialogHelper
import com.payu.ui.model.widgets.CardDeleteSheet
import com.payu.ui.model.widgets.MonitoringEditText
import com.payu.ui.view.CardInputFormatter
import com.payu.ui.viewmodel.ChargesViewModel
import com.payu.ui.viewmodel.EmiMobileViewModel
import com.payu.ui.viewmodel.EmiViewModel
import com.payu.ui.viewmodel.PaymentViewModel

import java.util.ArrayList
import java.util.HashMap
import java.util.regex.Pattern
import androidx.fragment.app.Fragment
import com.payu.ui.viewmodel.ViewModelFactory

/**
 * The fragment registers itself as click, checked-change, focus-change, card-delete-sheet and
 * monitor listener, so one handler of each kind serves several views and tells them apart by view
 * id. Ids not listed in a handler's when block are ignored.
 */
class AddCardFragment : Fragment(), FragmentMarker,
    View.OnClickListener,
    CompoundButton.OnCheckedChangeListener,
    View.OnFocusChangeListener,
    CardDeleteSheet.CardDeleteSheetListener,
    MonitoringEditText.OnMonitorListener {
    /**
     * Passed as the group size to the card number's CardInputFormatter, together with the first
     * character of the view model's cardNumberSeparator.
     */
    private val cardGroupSize = 5
    /**
     * Group size handed to the expiry field's CardInputFormatter, paired with expirySeparator
     * below.
     */
    private val expiryGroupSize = 3
    /**
     * Separator given to the expiry formatter; the card number formatter takes its separator from
     * the view model instead.
     */
    private val expirySeparator = '/'
    /**
     * Obtained from a ViewModelProvider scoped to the host activity, so it is the same
     * ChargesViewModel instance that the activity and its other fragments receive. onCreateView
     * throws if there is no activity.
     */
    var activityViewModel: ChargesViewModel? = null
    /**
     * Scoped to this fragment and created in onCreateView as a PaymentViewModel, EmiViewModel or
     * EmiMobileViewModel. Every handler reaches it through safe calls or as? casts, because the
     * concrete subclass decides which branches do anything.
     */
    var cardViewModel: PaymentViewModel? = null
    var expiryEditText: EditText? = null
    var expiryErrorText: TextView? = null
    var cvvEditText: EditText? = null
    var cvvErrorText: TextView? = null
    var offerText: TextView? = null
    var issuerImage: ImageView? = null
    var cvvTooltipIcon: ImageView? = null
    var emiWidget: CardDeleteSheet? = null
    var cardNumberEditText: MonitoringEditText? = null
    var expiryTooltipIcon: ImageView? = null
    private var expiryWatcher: CardInputFormatter? = null
    private var cvvWatcher: CardInputFormatter? = null
    private var nameOnCardWatcher: CardInputFormatter? = null
    private var mobileNumberWatcher: CardInputFormatter? = null
    private var bajajCardNumberWatcher: CardInputFormatter? = null
    private var nameOnCardEditText: EditText? = null
    var payButton: Button? = null
    var saveCardSwitch: SwitchCompat? = null
    var addNewCardTitle: TextView? = null
    var transparentOverlay: View? = null
    var addCardLayout: LinearLayout? = null
    /**
     * Removed from addCardLayout's view tree observer in onDestroy, but only when both this
     * listener and that layout are set.
     */
    var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    var addCardScrollView: NestedScrollView? = null
    var activityScrollView: NestedScrollView? = null
    var emiInstallmentLayout: RelativeLayout? = null
    var emiTenuresLayout: RelativeLayout? = null
    /**
     * Filled from the emiList argument in onCreate. Null or empty selects the plain
     * PaymentViewModel; otherwise the same list feeds the EMI tenure adapter and several EMI
     * observers.
     */
    var emiOptions: ArrayList<PaymentOption>? = null
    var cardNumberLabel: TextView? = null
    var selectInstallmentText: TextView? = null
    var emiInterestText: TextView? = null
    /**
     * Built on the first bindEmiTenures call and reused afterwards; later calls only replace its
     * list and refresh it.
     */
    var emiTenureAdapter: EmiTenureAdapter? = null
    var consentText: TextView? = null
    /**
     * Becomes true after the pay button is tapped while offline. From then on, focusing the card
     * number field while still offline repeats the no-internet snackbar.
     */
    var networkAlertShown = false
    @JvmField var nameOnCardLayout: LinearLayout? = null
    /**
     * Delay in milliseconds before afterOnCreateViewUI requests focus a second time.
     */
    val focusDelayMillis = 500L
    @JvmField var cardSaveEnabled = false
    /**
     * Set when the save switch is turned off and never cleared here. As a result, the
     * will-be-saved snackbar appears only for switch-on events that follow at least one
     * switch-off.
     */
    private var cardSaveTogglePending = false
    var amountValue: Double? = 0.0
    /**
     * Read from the arguments in onCreate. With EMI options present, FULL_CARD_DETAILS selects
     * EmiViewModel and any other non-null state selects EmiMobileViewModel.
     */
    private var paymentState: PaymentState? = null
    var mobileNumberLabel: TextView? = null
    var mobileNumberLayout: RelativeLayout? = null
    var cvvExpiryLayout: LinearLayout? = null
    var mobileNumberError: TextView? = null
    private var mobileNumberEditText: EditText? = null
    var bajajCardNumberEditText: EditText? = null
    var mobileVerifyProgress: ProgressBar? = null
    var cardNumberLayout: RelativeLayout? = null
    var verifyErrorLayout: RelativeLayout? = null
    var cvvLayout: RelativeLayout? = null
    var verifyErrorText: TextView? = null
    var expiryLayout: RelativeLayout? = null
    var selectEmiInstallmentText: TextView? = null
    var emiIcon: ImageView? = null
    var footerEmiNameText: TextView? = null
    var emiFooterLayout: LinearLayout? = null
    /**
     * Defaults to "Cards" and is overwritten only when the arguments carry initiated_from.
     * onCreateView copies it into the view model, where only the exact value "Sodexo" changes the
     * payment type.
     */
    private var initiatedFrom: String = "Cards"
    var siSummaryTitle: TextView? = null
    var siSummaryTitleLayout: RelativeLayout? = null

    /**
     * Method to perform UI actions after on Create View has been executed
     * Requests focus for the given field and requests it again after a delay.
     *
     * @param view: Field which has to be focused
     *
     */
    fun afterOnCreateViewUI(view: View?) {
        // When called from onCreateView, the inflated view is not yet attached to a window, so
        // this first request may not take effect; the posted request below repeats it.
        view?.requestFocus()
        // Tells the view model directly that the card number field has focus, rather than waiting
        // for onFocusChange to report it.
        cardViewModel?.onCardNumberFocusChanged(true)
        // Focus the field again with a delayed runnable
        // so that it isnt overwritten
        Handler().postDelayed({
            // Handler() binds to the calling thread's looper, so from onCreateView this runnable
            // runs on the main thread half a second later. It keeps its reference to the view for
            // that whole delay.
            view?.requestFocus()
        }, focusDelayMillis)
    }

    /**
     * Method invoked when input inside edit text changes
     * Based on different EditText fields we push corresponding value to VM
     *
     * @param value: Input entered within EditText
     * @param id: ID of view
     */
    override fun onInputChanged(value: String, id: Int) {
        // Each branch stores the raw text in the view model, recomputes the matching validity and
        // publishes it. The mobile and second card number branches do nothing unless cardViewModel
        // is an EmiMobileViewModel.
        when (id) {
            R.id.et_add_card -> cardViewModel?.let { viewModel ->
                viewModel.cardNumber = value
                // Any typing in the card fields closes an open tooltip through this same signal.
                viewModel.dismissToolTip.value = true
                // Validation must run before the next line, which copies the freshly computed
                // isCardNumberValid into cardNumberValidity, the LiveData watched by
                // InstrumentNameObserver.
                viewModel.validateCardNumber()
                viewModel.cardNumberValidity.value = viewModel.isCardNumberValid
            }

            R.id.etExpiry -> cardViewModel?.let { viewModel ->
                viewModel.expiry = value
                viewModel.dismissToolTip.value = true
                viewModel.validateExpiry()
                // expiryValidity drives one of the AddCardScrollObserver instances registered in
                // onCreateView.
                viewModel.expiryValidity.value = viewModel.isExpiryValid
            }

            R.id.etCvv -> cardViewModel?.let { viewModel ->
                viewModel.cvv = value
                viewModel.dismissToolTip.value = true
                viewModel.validateCvv()
                // cvvValidity drives its own AddCardScrollObserver, just as expiry does.
                viewModel.cvvValidity.value = viewModel.isCvvValid
            }

            R.id.etNameOnCard -> cardViewModel?.let { viewModel ->
                viewModel.isNameOnCardValid = if (value.isNotEmpty()) {
                    Pattern.matches("^[a-zA-Z0-9. ]+\$", value)
                } else {
                    false
                }
                // The name's validity reaches the UI only through the pay button state; no name
                // error text is set here.
                viewModel.updatePayButtonState()
            }

            R.id.etMobileNumber -> {
                (cardViewModel as? EmiMobileViewModel)?.let { paymentViewModel ->
                    paymentViewModel.mobileNumber = value
                    // Validation uses the trimmed text, while the untrimmed value is what gets
                    // stored above and sent to the EMI option below.
                    val mobileNumber = value.trim()
                    // Pattern.matches needs the whole string to match, so the number must be
                    // exactly ten digits starting with 6, 7, 8 or 9; the trailing ? only makes {9}
                    // lazy. For example, "9123456789" passes, while "5123456789" and "912345678"
                    // fail.
                    val isValid = mobileNumber.isNotEmpty() &&
                            Pattern.matches("[6789][0-9]{9}?", mobileNumber)
                    paymentViewModel.isMobileNumberValid = isValid
                    if (isValid) {
                        // Only the first payment option is consulted. If it is not an EMIOption,
                        // no eligibility call is made, and an empty list throws.
                        val emiOption = paymentViewModel.paymentOptions[0] as? EMIOption
                        if (emiOption != null) {
                            emiOption.setPhoneNumber(value)
                            // Raised before the API call so that the EnableDisableObserver on the
                            // progress bar reacts at once; nothing in this fragment lowers it
                            // again.
                            paymentViewModel.isVerifyingEligibility.value = true
                            // A new eligibility request goes out for every change that yields a
                            // valid number, including retyping the same number.
                            SdkUiInitializer.getApiLayer()?.verifyEligibilityAPI(emiOption, paymentViewModel)
                        }
                    }
                    // Runs for valid and invalid input alike, so the pay button always follows the
                    // current mobile number.
                    paymentViewModel.updatePayButtonState()
                }
            }

            // Only an EmiMobileViewModel handles this field. The raw text is stored first, and any
            // shown card number error is cleared on each keystroke.
            R.id.et_bajaj_card_no -> {
                (cardViewModel as? EmiMobileViewModel)?.let { paymentViewModel ->
                    paymentViewModel.bajajCardNumber = value
                    paymentViewModel.cardNumberError.value = null
                    val cardNumber = value.trim()
                    // This value is overwritten below once the check finishes, and nothing in
                    // between reads it.
                    paymentViewModel.isCardNumberValid = true
                    val isValid: Boolean
                    // Requires exactly 16 digits, the fixed six-digit prefix followed by ten more;
                    // only then is the checksum computed.
                    if (cardNumber.isNotEmpty() &&
                        Pattern.matches("^203040\\d{10}\$", cardNumber)
                    ) {
                        // Luhn checksum over the card number
                        var sum = 0
                        // This is a Luhn check: walking from the rightmost digit, every second
                        // digit is doubled, and the total must be a multiple of ten. Traced on the
                        // sample 79927398713 (loop only), the digits from the right are 3, 1→2, 7,
                        // 8→16→7, 9, 3→6, 7, 2→4, 9, 9→18→9, 7. They sum to 70, which passes.
                        var doubleDigit = false
                        for (index in cardNumber.length - 1 downTo 0) {
                            // The regex above guarantees that each single-character substring is a
                            // digit, so toInt cannot fail here.
                            var digit = cardNumber.substring(index, index + 1).toInt()
                            if (doubleDigit) {
                                digit *= 2
                                if (digit > 9) {
                                    // For a doubled value from 10 to 18, this equals the sum of
                                    // its two digits; for example, 16 becomes 6 + 1 = 7.
                                    digit = digit % 10 + 1
                                }
                            }
                            sum += digit
                            doubleDigit = !doubleDigit
                        }
                        isValid = sum % 10 == 0
                    } else {
                        isValid = false
                    }
                    paymentViewModel.isCardNumberValid = isValid
                    // Any edit marks the number as changed and unverified, even when the new text
                    // is valid.
                    paymentViewModel.isCardNumberEdited = true
                    paymentViewModel.isCardNumberVerified = false
                    // The pay button is re-evaluated after both validity and verification flags
                    // are set.
                    paymentViewModel.updatePayButtonState()
                }
            }
        }
    }

    /**
     * Method invoked when user toggles the save card switch
     * Updates the title, shows a message and the save card flag of the card options
     *
     * @param v: Button whose state changed
     * @param isFocused: New checked state of the button
     */
    override fun onCheckedChanged(v: CompoundButton?, isFocused: Boolean) {
        // Only the save card switch is handled. The isFocused parameter carries the switch's
        // checked state.
        when (v?.id) {
            R.id.switchSaveCard -> {
                // Turning the switch off always restores the plain title and shows the not-saved
                // message.
                if (!isFocused) {
                    // Remembering the switch-off lets a later switch-on announce that the card
                    // will be saved. A switch-on that follows no switch-off stays silent, apart
                    // from the option updates below.
                    cardSaveTogglePending = true
                    addNewCardTitle?.text =
                        resources.getString(R.string.payu_enter_card_details)
                    DialogHelper.showSnackBar(
                        resources.getString(R.string.payu_this_card_will_not_be_saved),
                        R.drawable.payu_cards_placeholder,
                        activity
                    )
                } else if (cardSaveTogglePending == true) {
                    addNewCardTitle?.text =
                        resources.getString(R.string.payu_add_new_card)
                    DialogHelper.showSnackBar(
                        resources.getString(R.string.payu_this_card_will_be_saved),
                        R.drawable.payu_cards_placeholder,
                        activity
                    )
                }

                // Both options follow the switch, replacing the defaults from onCreateView, where
                // the regular option starts unsaved and sodexoCardOption starts saved.
                cardViewModel?.sodexoCardOption?.setShouldSaveCard(isFocused)
                cardViewModel?.cardOption?.setShouldSaveCard(isFocused)
            }
        }
    }

    /**
     * Method invoked when user clicks on a view
     * Handles the pay button, tooltips, overlay and EMI installment layout
     *
     * @param view: UI View which is clicked
     */
    override fun onClick(view: View?) {
        // Every branch is keyed by the clicked view's id; a null view or an unlisted id does
        // nothing.
        when (view?.id) {
            R.id.ivToolTipExpiry -> {
                cardViewModel?.let { viewModel ->
                    viewModel.showToolTip.value = true
                    // showToolTip and expiryToolTip are observed separately in onCreateView, by
                    // ToolTipVisibilityObserver and ToolTipCVVObserver respectively, so both
                    // values are set here.
                    viewModel.expiryToolTip.setValue(
                        TooltipInfo(
                            viewModel.appContext.getString(R.string.payu_card_expiry),
                            viewModel.appContext.getString(R.string.payu_credit_card_expiry),
                            null
                        )
                    )
                }
            }

            R.id.ivToolTipCvv -> {
                cardViewModel?.let { viewModel ->
                    viewModel.showToolTip.value = true
                    viewModel.cvvToolTip.setValue(
                        when {
                            // The AMEX strings and drawable are chosen either from the detected
                            // scheme or when cardSchemeText contains the enum name "AMEX". Every
                            // other case, including an unknown scheme, gets the default CVV
                            // tooltip.
                            viewModel.cardScheme.value == CardScheme.AMEX || viewModel.cardSchemeText?.contains(
                                CardScheme.AMEX.name
                            ) == true -> {
                                // AMEX Card Specific Tooltip
                                TooltipInfo(
                                    viewModel.appContext.getString(R.string.payu_what_is_csc),
                                    viewModel.appContext.getString(R.string.payu_the_card_security_code),
                                    R.drawable.payu_tt_amex_cvv
                                )
                            }

                            else -> {
                                // Non AMEX Card - Default Tooltip
                                TooltipInfo(
                                    viewModel.appContext.getString(R.string.payu_what_is_cvv),
                                    viewModel.appContext.getString(R.string.payu_the_card_verification_value),
                                    R.drawable.payu_tt_cvv
                                )
                            }
                        }
                    )
                }
            }

            // Tapping the overlay behind an open tooltip hides it and also fires dismissToolTip,
            // the same signal that typing in any card field sends.
            R.id.transparentView -> {
                cardViewModel?.let { viewModel ->
                    viewModel.showToolTip.value = false
                    viewModel.dismissToolTip.value = true
                }
            }

            R.id.rlEmiInstallment -> {
                // Making the layout focusable for this one call lets it take focus from the
                // current field, so that field's blur handling in onFocusChange runs. Switching
                // focusability back keeps later taps arriving as clicks instead of being spent on
                // focusing.
                emiInstallmentLayout?.isFocusableInTouchMode = true
                emiInstallmentLayout?.requestFocus()
                emiInstallmentLayout?.isFocusableInTouchMode = false
                (cardViewModel as? EmiViewModel)?.let { emiViewModel ->
                    emiViewModel.isEmiInstallmentClicked.value = true
                    emiViewModel.bottomSheetLayout.value = R.layout.layout_emi_tenure
                }

                (cardViewModel as? EmiViewModel)?.let { emiViewModel ->
                    if (!emiViewModel.isCardNumberValid) {
                        // Errors are forced for every invalid field at once, so tapping the
                        // installment row early marks all incomplete entries, not only the last
                        // focused one.
                        emiViewModel.showCardNumberError()
                    }
                    if (!emiViewModel.isExpiryValid) {
                        emiViewModel.expiryError.setValue(
                            emiViewModel.appContext.getString(
                                R.string.payu_invalid_expiry
                            )
                        )
                    }
                    if (!emiViewModel.isCvvValid) {
                        emiViewModel.cvvError.setValue(
                            emiViewModel.appContext.getString(
                                R.string.payu_cvv_error
                            )
                        )
                    }
                }
            }

            R.id.btnPay -> {
                val currentActivity = activity
                // activity!! throws if the fragment is detached. The keyboard is hidden only while
                // the activity is alive, using the focused view's window token or, with nothing
                // focused, that of a new unattached View.
                if (!currentActivity!!.isFinishing && !currentActivity.isDestroyed) {
                    val imm = currentActivity.getSystemService(
                        Context.INPUT_METHOD_SERVICE
                    ) as InputMethodManager
                    imm.hideSoftInputFromWindow(
                        (currentActivity.currentFocus ?: View(currentActivity)).windowToken, 0
                    )
                }

                // The switch state is applied again at pay time, for the regular card option only;
                // saveCardSwitch!! requires the switch to be present in the layout.
                cardViewModel?.cardOption?.setShouldSaveCard(saveCardSwitch!!.isChecked)
                // When offline, no payment is attempted; the else branch registers a receiver and
                // shows a snackbar instead.
                if (DialogHelper.isNetworkAvailable(context)) {
                    // Any snackbar still showing, such as an earlier no-internet message, is
                    // dismissed once an online pay attempt proceeds.
                    DialogHelper.dismissSnackBar()
                    // The name is trimmed before it is stored, so surrounding spaces that the
                    // input regex allowed are not sent.
                    cardViewModel?.cardOption?.setNameOnCard(nameOnCardEditText?.text.toString().trim())
                    // The analytics event is sent with the option that will be paid:
                    // sodexoCardOption for the SODEXO scheme, and cardOption for every other
                    // scheme or when no scheme is known.
                    when (cardViewModel?.cardScheme?.value) {
                        CardScheme.SODEXO -> {
                            cardViewModel?.sodexoCardOption?.let {
                                // Tracking is skipped when the option is null or the activity is
                                // gone or finishing, but makePayment below still runs.
                                activity?.takeIf { !it.isFinishing }?.let { ctx ->
                                    AnalyticsHelper.EventTracker.trackPayButtonClick(
                                        ctx.applicationContext, it, null
                                    )
                                }
                            }
                        }

                        else -> {
                            cardViewModel?.cardOption?.let {
                                activity?.takeIf { !it.isFinishing }?.let { ctx ->
                                    AnalyticsHelper.EventTracker.trackPayButtonClick(
                                        ctx.applicationContext, it, null
                                    )
                                }
                            }
                        }
                    }
                    // Called last, after the name and save flag have been written to the option.
                    cardViewModel?.makePayment()
                } else {
                    val applicationContext = context!!.applicationContext
                    // context!! throws if the fragment is detached. Each offline tap creates a new
                    // receiver, stores it in NetworkManager.connectivityReceiver and registers it
                    // on the application context for connectivity changes.
                    NetworkManager.connectivityReceiver = NetworkManager.ConnectivityReceiver()
                    applicationContext?.registerReceiver(
                        NetworkManager.connectivityReceiver,
                        IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
                    )
                    DialogHelper.showSnackBar(
                        resources.getString(R.string.payu_no_internet_connection),
                        R.drawable.payu_no_internet,
                        activity
                    )
                    // Arms the repeat of the no-internet snackbar in onFocusChange for the card
                    // number field.
                    networkAlertShown = true
                }
            }
        }
    }


    /**
     * Method for creating Fragment
     * Initialize master ViewModel & home View with necessary EditText fields
     *
     * @param savedInstanceState: Any saved instance
     *
     * @return Inflated view of the fragment
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Initialize Data
        val view = inflater.inflate(
            R.layout.add_card_layout,
            container,
            false
        )

        consentText = view.findViewById(R.id.tv_consent_text)
        // Edittext associated with card number
        cardNumberEditText = view.findViewById(R.id.et_add_card)
        bajajCardNumberEditText = view.findViewById(R.id.et_bajaj_card_no)
        cardNumberLayout = view.findViewById(R.id.rlCardNumber)
        cvvLayout = view.findViewById(R.id.rlCvv)
        // Edittext associated with expiry date
        expiryEditText = view.findViewById(R.id.etExpiry)
        // Edittext associated with card holder name
        nameOnCardEditText = view.findViewById(R.id.etNameOnCard)
        expiryLayout = view.findViewById(R.id.rlExpiry)
        // Switch associated with card save
        saveCardSwitch = view.findViewById(R.id.switchSaveCard)
        // Edittext accociated with cvv
        cvvEditText = view.findViewById(R.id.etCvv)
        // Tooltip associated with cvv
        cvvTooltipIcon = view.findViewById(R.id.ivToolTipCvv)
        // Card Issuer bank image
        issuerImage = view.findViewById(R.id.iv_issuer_image)
        // Tooltip associated with expiry date
        expiryTooltipIcon = view.findViewById(R.id.ivToolTipExpiry)
        // Error text associated with expiry date
        expiryErrorText = view.findViewById(R.id.tvErrorExpiry)
        // Error text associated with cvv
        cvvErrorText = view.findViewById(R.id.tvErrorCvv)
        // Offer text
        offerText = view.findViewById(R.id.tvOfferText)
        addNewCardTitle = view.findViewById(R.id.tvAddNewCard)
        payButton = view.findViewById(R.id.btnPay)
        transparentOverlay = view.findViewById(R.id.transparentView)
        addCardLayout = view.findViewById(R.id.llAddCard)
        addCardScrollView = view.findViewById(R.id.scrollViewAddCard)
        // Looked up in the host activity's layout, not in this fragment's view; it is null when
        // the activity has no such view or the fragment has no activity.
        activityScrollView =
            activity?.findViewById(
                R.id.scrollViewActivity
            )
        emiInstallmentLayout = view.findViewById(R.id.rlEmiInstallment)
        emiTenuresLayout = view.findViewById(R.id.rlEmiTenuresLayout)
        cardNumberLabel = view.findViewById(R.id.tvCardNumberLabel)
        mobileNumberLabel = view.findViewById(R.id.tvMobileNumberLabel)
        mobileNumberLayout = view.findViewById(R.id.rlMobileNumber)
        cvvExpiryLayout = view.findViewById(R.id.llCvvExpiry)
        mobileNumberError = view.findViewById(R.id.tvMobileNumberError)
        mobileNumberEditText = view.findViewById(R.id.etMobileNumber)

        // The mobile field is prefilled before its text watcher is added below, so this text never
        // reaches onInputChanged and starts no eligibility check.
        mobileNumberEditText?.setText(SdkUiInitializer.getApiLayer()?.getPayUPaymentParams()?.getPhone())
        selectInstallmentText = view.findViewById(R.id.tvSelectInstallment)
        emiInterestText = view.findViewById(R.id.tvEmiInterest)
        nameOnCardLayout = view.findViewById(R.id.llNameOnCard)
        mobileVerifyProgress = view.findViewById(R.id.pbMobileNumber)
        verifyErrorLayout = view.findViewById(R.id.rlVerifyError)
        verifyErrorText = view.findViewById(R.id.tvVerifyError)
        selectEmiInstallmentText = view.findViewById(R.id.tvSelectEmiInstallment)
        emiIcon = view.findViewById(R.id.ivEmiIcon)
        footerEmiNameText = view.findViewById(R.id.tvFooterEmiName)
        emiFooterLayout = view.findViewById(R.id.llEMItFooter)
        siSummaryTitle = view.findViewById(R.id.tv_si_summary_title)
        siSummaryTitleLayout = view.findViewById(R.id.tv_si_summary_title_layout)

        // Set Click for Transparent Overlay
        transparentOverlay?.run {
            setOnClickListener(this@AddCardFragment)
        }
        // Set Click for Pay Button
        payButton?.run {
            setOnClickListener(this@AddCardFragment)
        }

        // Set Click for Expiry Tooltip
        expiryTooltipIcon?.run {
            setOnClickListener(this@AddCardFragment)
        }
        // Set Click for CVV Tooltip
        cvvTooltipIcon?.run {
            setOnClickListener(this@AddCardFragment)
        }
        // Set Focus for Card Number EditText
        cardNumberEditText?.run {
            onFocusChangeListener = this@AddCardFragment
        }
        // Set Focus for Mobile Number EditText
        mobileNumberEditText?.run {
            onFocusChangeListener = this@AddCardFragment
        }
        // Set Focus for Bajaj Card Number EditText
        bajajCardNumberEditText?.run {
            onFocusChangeListener = this@AddCardFragment
        }
        // Set Monitor Listener for Card Number EditText
        cardNumberEditText?.run {
            setOnMonitorListener(this@AddCardFragment)
        }
        // Set Focus for Expiry EditText
        expiryEditText?.run {
            onFocusChangeListener = this@AddCardFragment
        }
        // Set Focus for CVV EditText
        cvvEditText?.run {
            onFocusChangeListener = this@AddCardFragment
        }
        // Set Checked Changed for Switch
        saveCardSwitch?.run {
            setOnCheckedChangeListener(this@AddCardFragment)
        }
        // Set Clicklistener for EMI layout
        emiInstallmentLayout?.run {
            setOnClickListener(this@AddCardFragment)
        }
        // run returns the lambda's Unit result, so the exception is thrown only when the fragment
        // has no activity.
        activity?.run {
            activityViewModel =
                ViewModelProvider(this).get(ChargesViewModel::class.java)
        }
            ?: throw Exception("Invalid Activity")

        // Arguments for ViewModelFactory. The plain PaymentViewModel gets it empty, the
        // full-details EMI model gets emiList, and the mobile EMI model also gets paymentState.
        val bundle = HashMap<String, Any?>()
        // With EMI options but a null paymentState, no view model is created here. Callers that
        // pass emiList must therefore also pass paymentState, because cardViewModel!! below
        // requires a view model.
        if (emiOptions.isNullOrEmpty()) {
            // Only the plain form and the FULL_CARD_DETAILS form start with the card number
            // focused; the mobile EMI branch does not call this.
            afterOnCreateViewUI(cardNumberEditText)
            // ViewModelProvider returns the instance already stored for this fragment when one
            // exists, so the factory and its bundle matter only on first creation.
            cardViewModel = ViewModelProvider(
                this,
                ViewModelFactory(
                    requireActivity().application,
                    bundle
                )
            )[PaymentViewModel::class.java]
        } else if (paymentState != null) {
            when (paymentState) {
                PaymentState.FULL_CARD_DETAILS -> {
                    afterOnCreateViewUI(cardNumberEditText)
                    bundle["emiList"] = emiOptions
                    cardViewModel = ViewModelProvider(
                        this,
                        ViewModelFactory(
                            requireActivity().application,
                            bundle
                        )
                    )[EmiViewModel::class.java]
                }

                else -> {
                    bundle["emiList"] = emiOptions
                    // Only this branch passes the state on, so EmiMobileViewModel is the one model
                    // that receives paymentState.
                    bundle["paymentState"] = paymentState
                    cardViewModel = ViewModelProvider(
                        this,
                        ViewModelFactory(
                            requireActivity().application,
                            bundle
                        )
                    )[EmiMobileViewModel::class.java]
                }
            }
        }

        cardViewModel?.run {
            // Inside run, the unqualified initiatedFrom below refers to the view model's copy,
            // which was just set.
            this.initiatedFrom = this@AddCardFragment.initiatedFrom
            // set the custom note for the payment type
            val paymentType = when {
                // The comparison is exact and case-sensitive: only "Sodexo" selects
                // PaymentType.SODEXO and raises isSodexo, while any other value, including the
                // default "Cards", uses PaymentType.CARD.
                initiatedFrom.isNotEmpty() && initiatedFrom.equals("Sodexo") -> {
                    isSodexo.value = true
                    PaymentType.SODEXO
                }

                else -> PaymentType.CARD
            }
            // defaulting it to empty when no custom note matches; an empty custom note list clears it
            var customNote: String? = ""
            // There are three outcomes. A missing config or note list keeps the initial value, and
            // an empty list yields null. Otherwise, each note whose category contains the payment
            // type overwrites the text, so with notes A for CARD and B for CARD and SODEXO, type
            // CARD ends with B's note.
            SdkUiInitializer.getApiLayer()?.getConfig()?.getCustomNoteDetails()?.let { customNoteDetails ->
                if (customNoteDetails.isEmpty()) customNote = null
                else {
                    // the last matching note wins
                    customNoteDetails.forEach { note ->
                        if (note.custom_note_category?.contains(paymentType) == true) {
                            customNote = note.custom_note
                        }
                    }
                }
            }
            // Observed further down by BinTypeObserver on the consent text.
            customNoteText.value = customNote
        }

        // These are the starting values before any switch event: the regular card is not saved and
        // sodexoCardOption is saved. onCheckedChanged and the pay button replace them later.
        cardViewModel?.cardOption?.setShouldSaveCard(false)
        cardViewModel?.sodexoCardOption?.setShouldSaveCard(true)

        // Create Formatter for Card Number EditText
        val cardFormatter = CardInputFormatter(
            cardNumberEditText,
            cardGroupSize,
            cardViewModel!!.cardNumberSeparator[0],
            this
        )

        // Create Formatter for Expiry EditText
        expiryWatcher = CardInputFormatter(
            expiryEditText,
            expiryGroupSize,
            expirySeparator,
            this
        )

        // Create Formatter for CVV EditText
        cvvWatcher = CardInputFormatter(cvvEditText, 6, 0.toChar(), this)
        // These three watchers take the same group size and char-code-0 separator as the CVV
        // watcher. They differ only in the field they are attached to, and each receives this
        // fragment as its last argument.
        nameOnCardWatcher =
            CardInputFormatter(nameOnCardEditText, 6, 0.toChar(), this)
        mobileNumberWatcher =
            CardInputFormatter(mobileNumberEditText, 6, 0.toChar(), this)
        bajajCardNumberWatcher =
            CardInputFormatter(bajajCardNumberEditText, 6, 0.toChar(), this)

        // Add TextChangeListener for Card Number EditText
        cardNumberEditText?.addTextChangedListener(cardFormatter)

        // Add TextChangeListener for Expiry EditText
        expiryEditText?.addTextChangedListener(expiryWatcher)

        // Add TextChangeListener for CVV EditText
        cvvEditText?.addTextChangedListener(cvvWatcher)

        // Add TextChangeListener for Name on card EditText
        nameOnCardEditText?.addTextChangedListener(nameOnCardWatcher)

        // Add TextChangeListener for Mobile number EditText
        mobileNumberEditText?.addTextChangedListener(mobileNumberWatcher)

        // Add TextChangeListener for Bajaj Card number EditText
        bajajCardNumberEditText?.addTextChangedListener(bajajCardNumberWatcher)

        // Add Observer for Card Scheme
        cardViewModel?.cardScheme?.observe(
            viewLifecycleOwner, UpdatePayButtonObserver(
                view = payButton,
                f = this
            )
        )
        // Each observer here is bound to viewLifecycleOwner, so it receives values only while the
        // view's lifecycle is at least started, and it is dropped when the view is destroyed. A
        // fresh set is added on the next onCreateView.
        cardViewModel?.offerAmount?.observe(
            viewLifecycleOwner, EnableDisableObserver(
                view = cvvErrorText,
                f = this
            )
        )
        // Add Observer for Image in Card Number
        cardViewModel?.chargesAmount?.observe(
            viewLifecycleOwner,
            BankImageObserver(
                imageView = issuerImage,
                f = this
            )
        )
        // Add Observer for Offer Text
        cardViewModel?.offerVisibility?.observe(
            viewLifecycleOwner,
            OfferObserver(
                text = offerText,
                f = this
            )
        )
        // Add Observer for OnGoingStatusObserver
        cardViewModel?.cardNumberBackground?.observe(
            viewLifecycleOwner,
            OnGoingStatusObserver(activity, this)
        )
        // Add Observer for emi layout
        cardViewModel?.cardNumberError?.observe(viewLifecycleOwner, EmiLayoutObserver(view = emiIcon, f = this))
        // Add Observer for Name on card error text
        cardViewModel?.nameOnCardError?.observe(
            viewLifecycleOwner,
            NameOnCardErrorObserver(
                nameOnCardEditText = nameOnCardEditText,
                f = this
            )
        )
        // Add Observer for bin type
        cardViewModel?.customNoteText?.observe(viewLifecycleOwner, BinTypeObserver(view = consentText, f = this))
        // Add Observer for Expiry error
        cardViewModel?.expiryError?.observe(
            viewLifecycleOwner, BankNameObserver(
                view = selectInstallmentText,
                f = this
            )
        )
        // Add Observer for CVV error
        cardViewModel?.cvvError?.observe(
            viewLifecycleOwner, BankNameObserver(
                view = selectEmiInstallmentText,
                f = this
            )
        )
        // Add Observer for Text Color of Error Text
        cardViewModel?.showCardNumberHint?.observe(viewLifecycleOwner, TextColorObserver(expiryErrorText, this))
        // Add Observer for Text Color of Error Text
        cardViewModel?.isCardNumberHighlighted?.observe(viewLifecycleOwner, TextColorObserver(cvvErrorText, this))
        // Add Observer for Error Text for Expiry
        cardViewModel?.isExpiryHighlighted?.observe(
            viewLifecycleOwner,
            ExpiryErrorTextObserver(expiryErrorText, this)
        )
        // Add Observer for Error Text for Cvv
        cardViewModel?.isCvvHighlighted?.observe(viewLifecycleOwner, CvvErrorTextObserver(cvvErrorText, this))
        // Add Observer for UI Hints
        cardViewModel?.showExpiryHint?.observe(viewLifecycleOwner, ExpiryErrorObserver(expiryErrorText, this))
        // Add Observer for UI Hints
        cardViewModel?.showCvvHint?.observe(viewLifecycleOwner, CvvErrorObserver(cvvErrorText, this))
        // Add Observer for Error Text
        cardViewModel?.cvvMaxLength?.observe(
            viewLifecycleOwner,
            CvvDynamicErrorObserver(cvvErrorText, this)
        )
        // Add Observer for Tooltip
        cardViewModel?.showToolTip?.observe(
            viewLifecycleOwner,
            ToolTipVisibilityObserver(transparentOverlay, this)
        )
        // Both tooltip contents, expiry and CVV, are handled by ToolTipCVVObserver instances given
        // the fragment's whole root view.
        cardViewModel?.expiryToolTip?.observe(
            viewLifecycleOwner,
            ToolTipCVVObserver(tooltipLayout = view)
        )
        cardViewModel?.cvvToolTip?.observe(
            viewLifecycleOwner, ToolTipCVVObserver(
                tooltipLayout = view
            )
        )
        // dismissToolTip uses the shared ProgressObserver.INSTANCE rather than an observer built
        // for this fragment.
        cardViewModel?.dismissToolTip?.observe(viewLifecycleOwner, ProgressObserver.INSTANCE)
        cardViewModel?.showNameOnCard?.observe(
            viewLifecycleOwner, NumberOfCardLimitObserver(
                labelView = cardNumberLabel, f = this
            )
        )
        // payButtonText is handled by an observer that receives only the fragment, not a specific
        // view.
        cardViewModel?.payButtonText?.observe(viewLifecycleOwner, ChargeAndTaxUpdateObserver(f = this))
        // Add observers for EMI tenure bottom sheet
        (cardViewModel as? EmiViewModel)?.bottomSheetLayout?.observe(
            viewLifecycleOwner,
            EmiTenureLayoutObserver(
                f = this
            )
        )
        (cardViewModel as? EmiViewModel)?.closeBottomSheet?.observe(
            viewLifecycleOwner,
            EmiTenurePlaceHoldersObserver(f = this)
        )
        (cardViewModel as? EmiViewModel)?.selectedTenureText?.observe(
            viewLifecycleOwner,
            EmiTenureAdapterObserver(emiOptions = emiOptions, f = this)
        )
        (cardViewModel as? EmiViewModel)?.showInterest?.observe(
            viewLifecycleOwner,
            EmiTenureSelectCardTypeObserver(emiOptions = emiOptions, f = this)
        )
        (cardViewModel as? EmiViewModel)?.interestText?.observe(
            viewLifecycleOwner,
            EmiTenureSelectionObserver(emiOptions = emiOptions, f = this)
        )
        (cardViewModel as? EmiViewModel)?.showSelectedTenure?.observe(
            viewLifecycleOwner,
            EmiTenureLabelObserver(f = this)
        )
        (cardViewModel as? EmiViewModel)?.isEmiInstallmentClicked?.observe(
            viewLifecycleOwner,
            EmiTenurePaymentButtonObserver(payButton, this)
        )

        // Observed only when the view model exposes cardNumberLabelText; the observer receives the
        // view model itself along with the label.
        cardViewModel?.cardNumberLabelText?.let {
            it.observe(
                viewLifecycleOwner,
                BajajLabelUpdateObserver(cardNumberLabel, cardViewModel)
            )
        }

        // Add observer for card save layout updates based on emi fragment
        cardViewModel?.cardType?.let { saveCardLayoutData ->
            saveCardLayoutData.observe(
                viewLifecycleOwner,
                SaveCardFragmentLayoutUpdateObserver(
                    siTitle = siSummaryTitle,
                    siTitleLayout = siSummaryTitleLayout,
                    cardNumberEditText = cardNumberEditText,
                    bajajCardNumberEditText = bajajCardNumberEditText,
                    expiryEditText = expiryEditText,
                    cvvEditText = cvvEditText,
                    consentText = consentText,
                    nameOnCardEditText = nameOnCardEditText,
                    expiryErrorText = expiryErrorText,
                    cvvErrorText = cvvErrorText,
                    nameOnCardLayout = nameOnCardLayout,
                    emiTenuresLayout = emiTenuresLayout,
                    emiFooterLayout = emiFooterLayout,
                    payButton = payButton,
                    switchSaveCard = saveCardSwitch,
                    addNewCardTitle = addNewCardTitle,
                    cardNumberLabel = cardNumberLabel,
                    mobileNumberLabel = mobileNumberLabel,
                    activityScrollView = activityScrollView,
                    context = activity,
                    transparentOverlay = transparentOverlay,
                    addNewCardLayout = addCardLayout,
                    offerText = offerText,
                    forFullDetails = true
                )
            )
        }

        // Uses the same observer class as cardType, but with forFullDetails false and a smaller
        // view set, where cvvExpiryLayout is passed as cvvLayout.
        cardViewModel?.showFullCardDetails?.let { saveCardLayoutData ->
            saveCardLayoutData.observe(
                viewLifecycleOwner,
                SaveCardFragmentLayoutUpdateObserver(
                    siTitle = siSummaryTitle,
                    siTitleLayout = siSummaryTitleLayout,
                    nameOnCardEditText = nameOnCardEditText,
                    cvvLayout = cvvExpiryLayout,
                    expiryLayout = expiryLayout,
                    emiFooterLayout = emiFooterLayout,
                    emiTenuresLayout = emiTenuresLayout,
                    payButton = payButton,
                    switchSaveCard = saveCardSwitch,
                    mobileNumberLabel = mobileNumberLabel,
                    activityScrollView = activityScrollView,
                    context = activity,
                    transparentOverlay = transparentOverlay,
                    addNewCardLayout = addCardLayout,
                    forFullDetails = false
                )
            )
        }

        // isSodexo is raised in the run block above when initiatedFrom is "Sodexo", so this
        // observer sees that value once it starts.
        cardViewModel?.isSodexo?.observe(
            viewLifecycleOwner,
            SodexoLayoutObserver(f = this)
        )
        cardViewModel?.showSaveCard?.observe(
            viewLifecycleOwner,
            SaveCardVisibilityObserver(saveCardSwitch, this)
        )

        (cardViewModel as? EmiMobileViewModel)?.showExpiry?.observe(
            viewLifecycleOwner,
            EnableDisableObserver(expiryLayout, this)
        )
        (cardViewModel as? EmiMobileViewModel)?.showCvvExpiry?.observe(
            viewLifecycleOwner,
            EnableDisableObserver(cvvExpiryLayout, this)
        )
        (cardViewModel as? EmiMobileViewModel)?.cardNumberHint?.observe(
            viewLifecycleOwner,
            CardNumberVisibilityObserver(cardNumberLayout, this)
        )

        (cardViewModel as? EmiMobileViewModel)?.showMobileNumber?.observe(
            viewLifecycleOwner,
            ParentObserver(mobileNumberLayout, this)
        )

        (cardViewModel as? EmiMobileViewModel)?.mobileNumberErrorText?.observe(
            viewLifecycleOwner,
            ShowDynamicMobileObserver(mobileNumberError, this)
        )

        (cardViewModel as? EmiMobileViewModel)?.mobileNumberBackground?.observe(
            viewLifecycleOwner,
            MobileNumberErrorBackgroundObserver(
                mobileNumberLayout,
                this
            )
        )
        (cardViewModel as? EmiMobileViewModel)?.showCardLogo?.observe(
            viewLifecycleOwner,
            BinLogoObserver(
                issuerImage,
                this
            )
        )
        (cardViewModel as? EmiMobileViewModel)?.isMobileNumberEnabled?.observe(
            viewLifecycleOwner,
            MobileNumberEditTextStateObserver(
                payButton,
                this
            )
        )
        (cardViewModel as? EmiMobileViewModel)?.isVerifyingEligibility?.observe(
            viewLifecycleOwner,
            EnableDisableObserver(mobileVerifyProgress, this)
        )
        (cardViewModel as? EmiViewModel)?.emiList?.observe(
            viewLifecycleOwner,
            EMIFragmentLayoutUpdateObserver(
                addNewCardTitle = addNewCardTitle,
                consentText = consentText,
                offerText = offerText
            )
        )

        (cardViewModel as? EmiMobileViewModel)?.verifyErrorMessage?.observe(
            viewLifecycleOwner,
            VerifyErrorTextObserver(
                verifyErrorText,
                this
            )
        )
        (cardViewModel as? EmiMobileViewModel)?.showVerifyError?.observe(
            viewLifecycleOwner,
            EnableDisableObserver(
                verifyErrorLayout,
                this
            )
        )
        (cardViewModel as? EmiMobileViewModel)?.showCvv?.observe(
            viewLifecycleOwner,
            EnableDisableObserver(
                cvvLayout,
                this
            )
        )
        (cardViewModel as? EmiMobileViewModel)?.verifiedMobileNumber?.observe(
            viewLifecycleOwner,
            EnableDisableObserver(
                mobileNumberEditText,
                this
            )
        )

        (cardViewModel as? EmiMobileViewModel)?.showMobileNumberLayout?.observe(
            viewLifecycleOwner,
            MobileNumberAdapterObserver(
                layout = mobileNumberLayout,
                f = this
            )
        )
        // The three SiLayoutVisibilityObserver registrations share the SI title views and differ
        // only in their flags: forFullDetails true for issuerBitmap, forFullDetails false for
        // issuerName, and isCardPayBtnClicked true for showIssuerImage.
        cardViewModel?.issuerBitmap?.observe(
            viewLifecycleOwner,
            SiLayoutVisibilityObserver(
                siTitle = siSummaryTitle,
                siTitleLayout = siSummaryTitleLayout,
                forFullDetails = true
            )
        )
        cardViewModel?.issuerName?.observe(
            viewLifecycleOwner,
            SiLayoutVisibilityObserver(
                siTitle = siSummaryTitle,
                siTitleLayout = siSummaryTitleLayout,
                forFullDetails = false
            )
        )
        cardViewModel?.showIssuerImage?.observe(
            viewLifecycleOwner,
            SiLayoutVisibilityObserver(
                siTitle = siSummaryTitle,
                siTitleLayout = siSummaryTitleLayout,
                isCardPayBtnClicked = true
            )
        )
        // These validity LiveData are fed only from onInputChanged. Card number validity goes to
        // InstrumentNameObserver, while CVV and expiry validity go to separate
        // AddCardScrollObserver instances; all three observers receive the activity scroll view.
        cardViewModel?.cardNumberValidity?.observe(
            viewLifecycleOwner,
            InstrumentNameObserver(
                fragment = this,
                activityScrollView = activityScrollView
            )
        )
        cardViewModel?.cvvValidity?.observe(
            viewLifecycleOwner,
            AddCardScrollObserver(
                fragment = this,
                activityScrollView = activityScrollView
            )
        )
        cardViewModel?.expiryValidity?.observe(
            viewLifecycleOwner,
            AddCardScrollObserver(
                fragment = this,
                activityScrollView = activityScrollView
            )
        )

        // The same root view is returned that the tooltip observers above captured.
        return view
    }

    /**
     * Override Method for removing the global layout listener on destroy
     *
     */
    override fun onDestroy() {
        super.onDestroy()
        // Copied to locals so that the null checks and the removal use the same values.
        val listener = layoutListener
        val layout = addCardLayout
        if (listener != null && layout != null) {
            layout.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
        }
    }

    /**
     * Method for processing focus changes of the input fields and set background appropriately
     *
     * @param v: View which has focus
     * @param hasFocus: Does view has any focus or not
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {

        // Both focus gain and focus loss arrive here. For expiry and CVV, gaining focus highlights
        // the field and losing it sets or clears the error; the card number only reports focus to
        // the view model.
        when (v?.id) {
            R.id.et_add_card -> {
                // Reconnect & show SnackBar Message
                if (hasFocus
                    && !DialogHelper.isNetworkAvailable(context)
                    && networkAlertShown
                ) {
                    // Repeats the pay button's offline handling, but only after an earlier offline
                    // pay tap set networkAlertShown. Each time, it registers another new receiver
                    // on the application context.
                    val applicationContext = context!!.applicationContext
                    NetworkManager.connectivityReceiver = NetworkManager.ConnectivityReceiver()
                    applicationContext?.registerReceiver(
                        NetworkManager.connectivityReceiver,
                        IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
                    )
                    DialogHelper.showSnackBar(
                        resources.getString(R.string.payu_no_internet_connection),
                        R.drawable.payu_no_internet,
                        activity
                    )
                }
                // Reported for gain and loss alike, whether or not the network is available.
                cardViewModel?.onCardNumberFocusChanged(hasFocus)
            }
            R.id.etExpiry -> {
                cardViewModel?.let { viewModel ->
                    if (hasFocus) {
                        // Validating on focus refreshes isExpiryValid without publishing an error,
                        // so entering the field never shows a new error.
                        viewModel.validateExpiry()
                        viewModel.isExpiryFocused = true
                        // Only when no error is shown yet
                        if (viewModel.expiryError.value == null) {
                            // An existing error keeps control of the field's look; only a field
                            // without an error is highlighted.
                            viewModel.isExpiryHighlighted.value = true
                        }
                    } else {
                        viewModel.isExpiryFocused = false
                        // On blur, the error is recomputed from scratch: a valid expiry clears it,
                        // and an invalid one sets payu_invalid_expiry. The BankNameObserver on
                        // selectInstallmentText also watches this error.
                        viewModel.validateExpiry()
                        // Display Error Text if necessary
                        if (viewModel.isExpiryValid) {
                            viewModel.expiryError.value = null
                        } else {
                            viewModel.expiryError.setValue(
                                viewModel.appContext.getString(
                                    R.string.payu_invalid_expiry
                                )
                            )
                        }
                    }
                }
            }

            R.id.etCvv -> {
                cardViewModel?.let { viewModel ->
                    if (hasFocus) {
                        // CVV mirrors expiry: focus validates and highlights only when no error is
                        // shown, and blur sets or clears payu_cvv_error, which is also observed
                        // for selectEmiInstallmentText.
                        viewModel.validateCvv()
                        viewModel.isCvvFocused = true
                        // Only when no error is shown yet
                        if (viewModel.cvvError.value == null) {
                            viewModel.isCvvHighlighted.value = true
                        }
                    } else {
                        viewModel.isCvvFocused = false
                        viewModel.validateCvv()
                        // Display Error Text if necessary
                        if (viewModel.isCvvValid) {
                            viewModel.cvvError.value = null
                        } else {
                            viewModel.cvvError.setValue(
                                viewModel.appContext.getString(
                                    R.string.payu_cvv_error
                                )
                            )
                        }
                    }
                }
            }

            R.id.etMobileNumber -> {
                (cardViewModel as? EmiMobileViewModel)?.let { paymentViewModel ->
                    val mobileNumber = mobileNumberEditText?.text.toString()
                    // Unlike onInputChanged, this reads the field without trimming, so surrounding
                    // spaces fail here even though the typing check accepts them. The regex
                    // requires ten digits starting with 6 to 9.
                    val isValid = mobileNumber.isNotEmpty() &&
                            Pattern.matches("[6789][0-9]{9}?", mobileNumber)
                    paymentViewModel.isMobileNumberValid = isValid
                    if (hasFocus) {
                        // Focus clears any error text and switches to the highlighted background
                        // regardless of validity.
                        paymentViewModel.mobileNumberErrorText.value = null
                        paymentViewModel.mobileNumberBackground.value = R.drawable.payu_rounded_corner_image_for_edittext_highlighted
                    } else {
                        // A valid blur only restores the normal background and leaves the error
                        // text as it is, which the focus branch above already cleared.
                        if (isValid) {
                            paymentViewModel.mobileNumberBackground.setValue(
                                R.drawable.payu_rounded_corner_image_for_edittext
                            )
                        } else {
                            paymentViewModel.mobileNumberErrorText.setValue(
                                paymentViewModel.appContext.getString(
                                    R.string.payu_invalid_mobile_number
                                )
                            )
                            // An invalid blur sets both the error text and the red background.
                            paymentViewModel.mobileNumberBackground.value = R.drawable.payu_rounded_corner_image_red
                        }
                    }
                }
            }

            R.id.et_bajaj_card_no -> {
                (cardViewModel as? EmiMobileViewModel)?.let { paymentViewModel ->
                    bajajCardNumberEditText?.text.toString()
                    if (hasFocus) {
                        // Focus clears the error and highlights the field; validity is not
                        // consulted on this path.
                        paymentViewModel.cardNumberError.value = null
                        paymentViewModel.isCardNumberHighlighted.value = true
                    } else {
                        // On blur, isCardNumberValid from the last onInputChanged decides the
                        // result. An invalid number shows its error through showCardNumberError,
                        // while a valid one clears the error and keeps the highlight on.
                        if (!paymentViewModel.isCardNumberValid) {
                            paymentViewModel.showCardNumberError()
                        } else {
                            paymentViewModel.cardNumberError.value = null
                            paymentViewModel.isCardNumberHighlighted.value = true
                        }
                    }
                }
            }
        }
    }

    /**
     * Method to process bundle data & value of home View
     *
     * @param savedInstanceState: Any saved instance
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView, so the EMI list, payment state and initiatedFrom read here
        // decide which view model onCreateView builds. Without arguments, the plain card form is
        // used.
        arguments?.let {
            emiOptions = it.getParcelableArrayList("emiList")
            paymentState = it["paymentState"] as? PaymentState
            if (it["initiated_from"] != null) {
                // getString returns null when the stored value is not a String, and toString would
                // then turn that null into the text "null".
                initiatedFrom = it.getString("initiated_from").toString()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard whenever the fragment pauses, using the same window-token fallback as
        // the pay button, but with a null check on the activity instead of activity!!.
        val currentActivity = activity
        if (currentActivity != null && !currentActivity.isFinishing && !currentActivity.isDestroyed) {
            val imm = currentActivity.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            imm.hideSoftInputFromWindow(
                (currentActivity.currentFocus ?: View(currentActivity)).windowToken, 0
            )
        }
    }

    /**
     * Override Method for managing EMI Tenure Sheet
     * Set Adapter & Listeners for EMI Adapter
     *
     * @param view: View holder for bottom Sheet
     * @param b: Bottom sheet implementing this click
     */
    override fun bindEmiTenures(view: View, b: CardDeleteSheet) {
        val closeIcon = view.findViewById<ImageView>(R.id.ivCloseIcon)
        // Closing goes through closeBottomSheet, which EmiTenurePlaceHoldersObserver watches,
        // rather than by dismissing b directly. Outside an EmiViewModel, the close icon does
        // nothing.
        closeIcon?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    (cardViewModel as? EmiViewModel)?.let { emiViewModel ->
                        emiViewModel.closeBottomSheet.value = true
                    }
                }
            }
        )
        // With no EMI options, the sheet gets the close handler but no tenure list.
        if (!emiOptions.isNullOrEmpty()) {
            val emiRecycler = view.findViewById<RecyclerView?>(R.id.rvEmiTenures)
            // The layout manager is set on the given view on every call, while the adapter below
            // is shared across calls.
            emiRecycler?.layoutManager = LinearLayoutManager(context)
            // The adapter outlives each sheet view: it is built once with the EmiViewModel (null
            // for other models), and later calls only give it the current emiOptions and a full
            // refresh.
            if (emiTenureAdapter == null) {
                emiTenureAdapter =
                    EmiTenureAdapter(context, emiOptions, cardViewModel as? EmiViewModel)
            } else {
                emiTenureAdapter!!.paymentOptions = emiOptions
                emiTenureAdapter!!.notifyDataSetChanged()
            }
            // Attached after the list update, so the RecyclerView shows the current data.
            emiRecycler?.adapter = emiTenureAdapter
        }
    }

    /**
     * Override Method for monitored events of the card number field; nothing to do here
     */
    override fun onMonitorEvent() {}
}
