package com.payu.ui.viewmodel

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import com.payu.base.listeners.OnIFSCDetailsListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.ui.DrawableRes
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import androidx.lifecycle.MutableLiveData

/**
 * The bank-account form of a standing instruction ("paymentModel", the bank picked): the account
 * number, the holder, the IFSC code looked up by the backend, the account type and the
 * verification mode; the pay button opens once all of them hold.
 *
 * The form observes each value under the name given here, and the observer it hands the value to
 * decides what the value means; the comment of each says what it carries.
 */
class BankAccountViewModel(application: Application, arguments: Map<String, *>) : ViewModel(), OnIFSCDetailsListener {
    val appContext: Context = application
    private val paymentModel = arguments["paymentModel"] as? PaymentModel
    val selectedPaymentOption: PaymentOption? = paymentModel?.paymentOption
    val currentFlowState: PaymentFlowState? = paymentModel?.paymentFlowState
    private var isAccountNumberValid = false
    var isAccountHolderNameValid = false
    var isIfscValid = false
    var isAccountTypeValid = false
    var ifscCode = ""
    var selectedVerificationMode = ""

    /** The bank's logo. */
    val accountNumberError = MutableLiveData<Bitmap>()
    /** True shows the keyboard, false hides it. */
    val accountHolderFocused = MutableLiveData<Boolean>()
    /** The account number's background. */
    val ifscDetails = MutableLiveData<Int>()
    /** The verification mode's sheet opens with this layout. */
    val verificationModeSheetLayout = MutableLiveData<Int>()
    /** The account type's sheet opens with this layout. */
    val accountTypeSheetLayout = MutableLiveData<Int>()
    /** The pay button is enabled. */
    val bankLogo = MutableLiveData(false)
    /** The open sheet closes. */
    val accountNumberLabelText = MutableLiveData<Boolean>()
    /** The standing instruction's consent shows. */
    val consentMessage = MutableLiveData(true)
    /** The account number's error shows. */
    val accountNumberBackground = MutableLiveData(false)
    val accountHolderBackground = MutableLiveData<Int>()
    val ifscBackground = MutableLiveData<Int>()
    val accountTypeBackground = MutableLiveData<Int>()
    val verificationModeBackground = MutableLiveData<Int>()
    /** The IFSC lookup's progress shows. */
    val payButtonEnabled = MutableLiveData(false)
    /** The IFSC code's error, none when null. */
    val ifscError = MutableLiveData<String?>()
    /** The branch the IFSC code belongs to. */
    val ifscFetchInProgress = MutableLiveData<String>()
    /** The account number's label. */
    val accountTypeSelection = MutableLiveData<String>()
    /** The standing instruction's summary. */
    val siSummaryTitleText = MutableLiveData<String>()
    /** The verification mode picked, as the form shows it. */
    val siSummaryVisible = MutableLiveData<String>()
    /** The verification mode's field shows. */
    val verificationModeVisible = MutableLiveData(true)

    init {
        accountTypeSelection.value = appContext.getString(R.string.payu_account_number_of, selectedPaymentOption?.bankName.orEmpty())
        SdkUiInitializer.getApiLayer()?.getImageForPaymentOption(ImageParam(selectedPaymentOption, false, DrawableRes.payu_cards)) {
            accountNumberError.value = it
        }
    }

    fun onAccountNumberFocusChanged(hasFocus: Boolean) {
        if (hasFocus) ifscDetails.setValue(DrawableRes.payu_rounded_corner_image_for_edittext_highlighted)
    }

    /** An account number has 9 to 18 digits; its error shows once the field is left. */
    fun validateAccountNumber(accountNumber: String?, hasFocus: Boolean) {
        isAccountNumberValid = accountNumber.orEmpty().matches(ACCOUNT_NUMBER)
        val showError = !hasFocus && !isAccountNumberValid && !accountNumber.isNullOrEmpty()
        accountNumberBackground.value = showError
        ifscDetails.setValue(
            when {
                hasFocus -> DrawableRes.payu_rounded_corner_image_for_edittext_highlighted
                showError -> DrawableRes.payu_rounded_corner_image_red
                else -> DrawableRes.payu_rounded_corner_image_for_edittext
            }
        )
    }

    override fun onIFSCDetails(bankBranch: String?, error: ErrorResponse?) {
        payButtonEnabled.value = false
        isIfscValid = error == null
        if (error == null) {
            ifscError.value = null
            ifscFetchInProgress.value = bankBranch
        } else {
            ifscError.value = appContext.getString(R.string.payu_invalid_ifsc_code)
            ifscBackground.value = DrawableRes.payu_rounded_corner_image_red
        }
        validateForm()
    }

    fun validateForm() = bankLogo.setValue(
        isAccountNumberValid && isAccountHolderNameValid && isIfscValid && isAccountTypeValid &&
            (verificationModeVisible.value != true || selectedVerificationMode.isNotEmpty())
    )

    fun highlightAccountTypeField(highlight: Boolean) = accountTypeBackground.setValue(background(highlight))

    fun highlightVerificationModeField(highlight: Boolean) = verificationModeBackground.setValue(background(highlight))

    private fun background(highlight: Boolean) =
        if (highlight) DrawableRes.payu_rounded_corner_image_for_edittext_highlighted
        else DrawableRes.payu_rounded_corner_image_for_edittext

    /** "NET_BANKING" or "DEBIT_CARD": the form shows it, and the sheet closes. */
    fun selectVerificationMode(mode: String) {
        selectedVerificationMode = mode
        siSummaryVisible.value = appContext.getString(if (mode == "NET_BANKING") R.string.payu_net_banking else R.string.payu_debit_card)
        validateForm()
        dismissBottomSheet()
    }

    fun dismissBottomSheet() = accountNumberLabelText.setValue(true)

    companion object {
        private val ACCOUNT_NUMBER = Regex("[0-9]{9,18}")
    }
}
