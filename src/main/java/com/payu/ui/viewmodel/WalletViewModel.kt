package com.payu.ui.viewmodel

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.text.InputType
import androidx.lifecycle.ViewModel
import androidx.lifecycle.q
import com.payu.base.listeners.OnVerifyNumberListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.ui.ColorRes
import com.payu.ui.DrawableRes
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer

/**
 * The wallet or UPI screen ("paymentModel"): the payer's phone number (a wallet) or VPA (UPI),
 * checked by the backend before the pay button opens.
 *
 * The screen observes each value under the name given here, and the observer it hands the value
 * to decides what the value means; the comment of each says what it carries. The text watcher
 * sets the same values under its own names.
 */
class WalletViewModel(application: Application, arguments: Map<String, *>) : ViewModel(), OnVerifyNumberListener {
    @JvmField
    val context: Context = application
    private val paymentModel = arguments["paymentModel"] as? PaymentModel
    var paymentOption: PaymentOption? = paymentModel?.paymentOption
    @JvmField
    var paymentType: PaymentType? = paymentOption?.paymentType
    var paymentFlowState: PaymentFlowState? = paymentModel?.paymentFlowState
    val paymentAmount: String? = SdkUiInitializer.getApiLayer()?.getPayUPaymentParams()?.amount
    /** The phone-number hint picker was opened and has not answered yet. */
    @JvmField
    var hintPickerShown = false
    var credentialPending: Boolean
        get() = hintPickerShown
        set(value) {
            hintPickerShown = value
        }
    /** A check of the number is under way. */
    var verifying = false

    /** The verify button is enabled: the input is a number or VPA. */
    val verifyColor = q(false)
    @JvmField
    val isInputValid = verifyColor
    /** The check's progress shows. */
    val footerVisible = q(false)
    /** The input's background. */
    val keyboardVisible = q<Int>()
    /** The phone-number hint picker opens. */
    val amountText = q<Boolean>()
    /** The message under the input: the account holder, the check's error or a hint. */
    val walletLoading = q<String>()
    @JvmField
    val infoText = walletLoading
    /** The wallet's name in the header. */
    val verifyNumberError = q<String>()
    /** The consent text of a standing instruction shows. */
    val sessionExpired = q<Boolean>()
    /** The standing instruction's summary. */
    val networkError = q<String>()
    /** The message shakes: the number was not found. */
    val walletNameText = q<Boolean>()
    @JvmField
    val showInvalidNumberError = walletNameText
    /** The wallet's name in the footer. */
    val phoneNumberError = q<String>()
    /** The input's label. */
    val verifyButtonEnabled = q<String>()
    /** The footer shows. */
    val payButtonEnabled = q(true)
    /** The wallet's logo. */
    val verifyLoading = q<Bitmap>()
    /** The input's type. */
    val verifiedState = q<Int>()
    /** The number was verified: the pay button is enabled and the verified icon shows. */
    val verifyTextVisible = q(false)
    val verifiedIconVisible = verifyTextVisible
    @JvmField
    val isNumberVerified = verifyTextVisible
    /** The verify button shows. */
    val verifyVisible = q(true)
    @JvmField
    val showVerifyButton = verifyVisible
    /** The message's colour. */
    val verifiedTextColor = q<Int>()
    @JvmField
    val infoTextColor = verifiedTextColor
    /** The message shows. */
    val verifiedTextVisible = q(false)
    @JvmField
    val showInfoText = verifiedTextVisible
    /** True hides the keyboard, false shows it. */
    val keyboardFocus = q<Boolean>()
    /** The input's text. */
    val phoneNumberText = q<String>()
    /** The input's longest length. */
    val maxLengthSignal = q<Int>()

    init {
        val isUpi = paymentType == PaymentType.UPI
        val name = if (isUpi) context.getString(R.string.payu_upi) else paymentOption?.bankName.orEmpty()
        verifyNumberError.j(name)
        phoneNumberError.j(name)
        verifyButtonEnabled.j(context.getString(if (isUpi) R.string.payu_upi_id else R.string.payu_mobile_number))
        verifiedState.j(if (isUpi) InputType.TYPE_CLASS_TEXT else InputType.TYPE_CLASS_PHONE)
        maxLengthSignal.j(if (isUpi) VPA_MAX_LENGTH else PHONE_LENGTH)
        sessionExpired.j(SdkUiInitializer.getApiLayer()?.getPayUPaymentParams()?.payUSIParams != null)
        SdkUiInitializer.getApiLayer()?.getImageForPaymentOption(ImageParam(paymentOption, false, DrawableRes.payu_cards)) {
            verifyLoading.j(it)
        }
    }

    /**
     * A focused phone field that the picker has not filled offers the device's phone numbers,
     * once until the picker answers.
     */
    fun setPhoneFieldFocused(focused: Boolean) {
        keyboardVisible.j(
            if (focused) DrawableRes.payu_rounded_corner_image_for_edittext_highlighted
            else DrawableRes.payu_rounded_corner_image_for_edittext
        )
        if (focused && paymentType == PaymentType.WALLET && phoneNumberText.value.isNullOrEmpty() && !hintPickerShown) {
            amountText.j(true)
        }
    }

    fun verifyNumber(number: String) {
        if (verifying) return
        verifying = true
        footerVisible.j(true)
        SdkUiInitializer.getApiLayer()?.verifyNumber(paymentOption, number.trim(), this)
    }

    override fun onNumberVerified(holderName: String?, error: ErrorResponse?) {
        verifying = false
        footerVisible.j(false)
        isNumberVerified.j(error == null)
        showVerifyButton.j(error != null)
        infoText.j(error?.errorMessage ?: holderName)
        infoTextColor.j(if (error == null) ColorRes.one_payu_colorPrimary else ColorRes.payu_color_de350b)
        showInfoText.j(true)
        showInvalidNumberError.j(error != null)
        if (error == null) keyboardFocus.j(true)
    }

    companion object {
        const val PHONE_LENGTH = 10
        const val VPA_MAX_LENGTH = 50
    }
}
