package com.payu.ui.viewmodel

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.text.InputType
import androidx.lifecycle.ViewModel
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
import androidx.lifecycle.MutableLiveData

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
    val verifyColor = MutableLiveData(false)
    @JvmField
    val isInputValid = verifyColor
    /** The check's progress shows. */
    val footerVisible = MutableLiveData(false)
    /** The input's background. */
    val keyboardVisible = MutableLiveData<Int>()
    /** The phone-number hint picker opens. */
    val amountText = MutableLiveData<Boolean>()
    /** The message under the input: the account holder, the check's error or a hint. */
    val walletLoading = MutableLiveData<String>()
    @JvmField
    val infoText = walletLoading
    /** The wallet's name in the header. */
    val verifyNumberError = MutableLiveData<String>()
    /** The consent text of a standing instruction shows. */
    val sessionExpired = MutableLiveData<Boolean>()
    /** The standing instruction's summary. */
    val networkError = MutableLiveData<String>()
    /** The message shakes: the number was not found. */
    val walletNameText = MutableLiveData<Boolean>()
    @JvmField
    val showInvalidNumberError = walletNameText
    /** The wallet's name in the footer. */
    val phoneNumberError = MutableLiveData<String>()
    /** The input's label. */
    val verifyButtonEnabled = MutableLiveData<String>()
    /** The footer shows. */
    val payButtonEnabled = MutableLiveData(true)
    /** The wallet's logo. */
    val verifyLoading = MutableLiveData<Bitmap>()
    /** The input's type. */
    val verifiedState = MutableLiveData<Int>()
    /** The number was verified: the pay button is enabled and the verified icon shows. */
    val verifyTextVisible = MutableLiveData(false)
    val verifiedIconVisible = verifyTextVisible
    @JvmField
    val isNumberVerified = verifyTextVisible
    /** The verify button shows. */
    val verifyVisible = MutableLiveData(true)
    @JvmField
    val showVerifyButton = verifyVisible
    /** The message's colour. */
    val verifiedTextColor = MutableLiveData<Int>()
    @JvmField
    val infoTextColor = verifiedTextColor
    /** The message shows. */
    val verifiedTextVisible = MutableLiveData(false)
    @JvmField
    val showInfoText = verifiedTextVisible
    /** True hides the keyboard, false shows it. */
    val keyboardFocus = MutableLiveData<Boolean>()
    /** The input's text. */
    val phoneNumberText = MutableLiveData<String>()
    /** The input's longest length. */
    val maxLengthSignal = MutableLiveData<Int>()

    init {
        val isUpi = paymentType == PaymentType.UPI
        val name = if (isUpi) context.getString(R.string.payu_upi) else paymentOption?.bankName.orEmpty()
        verifyNumberError.value = name
        phoneNumberError.value = name
        verifyButtonEnabled.value = context.getString(if (isUpi) R.string.payu_upi_id else R.string.payu_mobile_number)
        verifiedState.value = if (isUpi) InputType.TYPE_CLASS_TEXT else InputType.TYPE_CLASS_PHONE
        maxLengthSignal.value = if (isUpi) VPA_MAX_LENGTH else PHONE_LENGTH
        sessionExpired.value = SdkUiInitializer.getApiLayer()?.getPayUPaymentParams()?.payUSIParams != null
        SdkUiInitializer.getApiLayer()?.getImageForPaymentOption(ImageParam(paymentOption, false, DrawableRes.payu_cards)) {
            verifyLoading.value = it
        }
    }

    /**
     * A focused phone field that the picker has not filled offers the device's phone numbers,
     * once until the picker answers.
     */
    fun setPhoneFieldFocused(focused: Boolean) {
        keyboardVisible.setValue(
            if (focused) DrawableRes.payu_rounded_corner_image_for_edittext_highlighted
            else DrawableRes.payu_rounded_corner_image_for_edittext
        )
        if (focused && paymentType == PaymentType.WALLET && phoneNumberText.value.isNullOrEmpty() && !hintPickerShown) {
            amountText.value = true
        }
    }

    fun verifyNumber(number: String) {
        if (verifying) return
        verifying = true
        footerVisible.value = true
        SdkUiInitializer.getApiLayer()?.verifyNumber(paymentOption, number.trim(), this)
    }

    override fun onNumberVerified(holderName: String?, error: ErrorResponse?) {
        verifying = false
        footerVisible.value = false
        isNumberVerified.value = error == null
        showVerifyButton.value = error != null
        infoText.value = error?.errorMessage ?: holderName
        infoTextColor.value = if (error == null) ColorRes.one_payu_colorPrimary else ColorRes.payu_color_de350b
        showInfoText.value = true
        showInvalidNumberError.value = error != null
        if (error == null) keyboardFocus.setValue(true)
    }

    companion object {
        const val PHONE_LENGTH = 10
        const val VPA_MAX_LENGTH = 50
    }
}
