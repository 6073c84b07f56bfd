/*
 * A view model for an EMI form that takes a mobile number and a separate card number, and shows no
 * expiry or CVV. The eligibility callback records whether the last check came back without an
 * error, clears the progress flag, sets or clears the error message, and then refreshes the pay
 * button. isPayable combines that result with the mobile and card checks. makePayment copies both
 * entries onto the chosen option before paying.
 */
package com.payu.ui.viewmodel

import android.app.Application
import com.payu.base.listeners.OnEmiEligibilityListener
import com.payu.base.models.EMIOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import java.util.ArrayList
import androidx.lifecycle.MutableLiveData

/**
 * The cardless EMI form ("paymentState" other than the full card details): the payer's mobile
 * number, checked for eligibility by the backend, and the lender's card number; no expiry or CVV.
 */
class EmiMobileViewModel(application: Application, arguments: Map<String, *>) : EmiViewModel(application, arguments),
    OnEmiEligibilityListener {
    /**
     * When the arguments hold no PaymentState, makePayment falls back to MOBILE_NUMBER.
     */
    private val paymentState = arguments["paymentState"] as? PaymentState
    val paymentOptions: List<PaymentOption> = emiList(arguments)
    var mobileNumber = ""
    var isMobileNumberValid = false
    var bajajCardNumber = ""
    var isCardNumberEdited = false
    var isCardNumberVerified = false
    /**
     * This is false until an eligibility callback arrives with a null error, and any later error
     * sets it false again.
     */
    private var isEligible = false

    val isVerifyingEligibility = MutableLiveData<Boolean>()
    val mobileNumberErrorText = MutableLiveData<String?>()
    val mobileNumberBackground = MutableLiveData<Int>()
    val showExpiry = MutableLiveData(false)
    val showCvvExpiry = MutableLiveData(false)
    val showCvv = MutableLiveData(false)
    val cardNumberHint = MutableLiveData<Boolean>()
    val showMobileNumber = MutableLiveData(true)
    val showMobileNumberLayout = MutableLiveData(true)
    val showCardLogo = MutableLiveData<Boolean>()
    val isMobileNumberEnabled = MutableLiveData(false)
    val verifyErrorMessage = MutableLiveData<String?>()
    val showVerifyError = MutableLiveData<Boolean>()
    val verifiedMobileNumber = MutableLiveData<Boolean>()

    /**
     * The first option is taken only if it is an EMIOption. An empty list or another type leaves
     * selectedEmiOption unchanged.
     */
    init {
        showFullCardDetails.value = false
        cardNumberHint.value = true
        (paymentOptions.firstOrNull() as? EMIOption)?.let { selectedEmiOption = it }
    }

    override fun onEligibilityDetails(error: ErrorResponse?) {
        isVerifyingEligibility.value = false
        isEligible = error == null
        verifyErrorMessage.value = error?.errorMessage
        showVerifyError.value = error != null
        updatePayButtonState()
    }

    override val isPayable: Boolean
        get() = isMobileNumberValid && isEligible && isCardNumberValid

    override fun updatePayButtonState() = isMobileNumberEnabled.setValue(isPayable)

    override fun makePayment() {
        val option = selectedEmiOption ?: return
        // With no selected option, or while the form is not payable, the call does nothing.
        if (isPayable) {
            option.phoneNumber = mobileNumber.trim()
            cardNumber = bajajCardNumber
            pay(option, paymentState ?: PaymentState.MOBILE_NUMBER)
        }
    }
}
