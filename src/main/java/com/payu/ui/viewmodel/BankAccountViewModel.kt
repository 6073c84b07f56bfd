package com.payu.ui.viewmodel

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.q
import com.payu.base.listeners.OnIFSCDetailsListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.ui.DrawableRes
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer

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
    val accountNumberError = q<Bitmap>()
    /** True shows the keyboard, false hides it. */
    val accountHolderFocused = q<Boolean>()
    /** The account number's background. */
    val ifscDetails = q<Int>()
    /** The verification mode's sheet opens with this layout. */
    val verificationModeSheetLayout = q<Int>()
    /** The account type's sheet opens with this layout. */
    val accountTypeSheetLayout = q<Int>()
    /** The pay button is enabled. */
    val bankLogo = q(false)
    /** The open sheet closes. */
    val accountNumberLabelText = q<Boolean>()
    /** The standing instruction's consent shows. */
    val consentMessage = q(true)
    /** The account number's error shows. */
    val accountNumberBackground = q(false)
    val accountHolderBackground = q<Int>()
    val ifscBackground = q<Int>()
    val accountTypeBackground = q<Int>()
    val verificationModeBackground = q<Int>()
    /** The IFSC lookup's progress shows. */
    val payButtonEnabled = q(false)
    /** The IFSC code's error, none when null. */
    val ifscError = q<String?>()
    /** The branch the IFSC code belongs to. */
    val ifscFetchInProgress = q<String>()
    /** The account number's label. */
    val accountTypeSelection = q<String>()
    /** The standing instruction's summary. */
    val siSummaryTitleText = q<String>()
    /** The verification mode picked, as the form shows it. */
    val siSummaryVisible = q<String>()
    /** The verification mode's field shows. */
    val verificationModeVisible = q(true)

    init {
        accountTypeSelection.j(appContext.getString(R.string.payu_account_number_of, selectedPaymentOption?.bankName.orEmpty()))
        SdkUiInitializer.getApiLayer()?.getImageForPaymentOption(ImageParam(selectedPaymentOption, false, DrawableRes.payu_cards)) {
            accountNumberError.j(it)
        }
    }

    fun onAccountNumberFocusChanged(hasFocus: Boolean) {
        if (hasFocus) ifscDetails.j(DrawableRes.payu_rounded_corner_image_for_edittext_highlighted)
    }

    /** An account number has 9 to 18 digits; its error shows once the field is left. */
    fun validateAccountNumber(accountNumber: String?, hasFocus: Boolean) {
        isAccountNumberValid = accountNumber.orEmpty().matches(ACCOUNT_NUMBER)
        val showError = !hasFocus && !isAccountNumberValid && !accountNumber.isNullOrEmpty()
        accountNumberBackground.j(showError)
        ifscDetails.j(
            when {
                hasFocus -> DrawableRes.payu_rounded_corner_image_for_edittext_highlighted
                showError -> DrawableRes.payu_rounded_corner_image_red
                else -> DrawableRes.payu_rounded_corner_image_for_edittext
            }
        )
    }

    override fun onIFSCDetails(bankBranch: String?, error: ErrorResponse?) {
        payButtonEnabled.j(false)
        isIfscValid = error == null
        if (error == null) {
            ifscError.j(null)
            ifscFetchInProgress.j(bankBranch)
        } else {
            ifscError.j(appContext.getString(R.string.payu_invalid_ifsc_code))
            ifscBackground.j(DrawableRes.payu_rounded_corner_image_red)
        }
        validateForm()
    }

    fun validateForm() = bankLogo.j(
        isAccountNumberValid && isAccountHolderNameValid && isIfscValid && isAccountTypeValid &&
            (verificationModeVisible.value != true || selectedVerificationMode.isNotEmpty())
    )

    fun highlightAccountTypeField(highlight: Boolean) = accountTypeBackground.j(background(highlight))

    fun highlightVerificationModeField(highlight: Boolean) = verificationModeBackground.j(background(highlight))

    private fun background(highlight: Boolean) =
        if (highlight) DrawableRes.payu_rounded_corner_image_for_edittext_highlighted
        else DrawableRes.payu_rounded_corner_image_for_edittext

    /** "NET_BANKING" or "DEBIT_CARD": the form shows it, and the sheet closes. */
    fun selectVerificationMode(mode: String) {
        selectedVerificationMode = mode
        siSummaryVisible.j(appContext.getString(if (mode == "NET_BANKING") R.string.payu_net_banking else R.string.payu_debit_card))
        validateForm()
        dismissBottomSheet()
    }

    fun dismissBottomSheet() = accountNumberLabelText.j(true)

    companion object {
        private val ACCOUNT_NUMBER = Regex("[0-9]{9,18}")
    }
}
