package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.q
import com.payu.base.listeners.OnEmiEligibilityListener
import com.payu.base.models.EMIOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import java.util.ArrayList

/**
 * The cardless EMI form ("paymentState" other than the full card details): the payer's mobile
 * number, checked for eligibility by the backend, and the lender's card number; no expiry or CVV.
 */
class EmiMobileViewModel(application: Application, arguments: Map<String, *>) : EmiViewModel(application, arguments),
    OnEmiEligibilityListener {
    private val paymentState = arguments["paymentState"] as? PaymentState
    val paymentOptions: List<PaymentOption> = emiList(arguments)
    var mobileNumber = ""
    var isMobileNumberValid = false
    var bajajCardNumber = ""
    var isCardNumberEdited = false
    var isCardNumberVerified = false
    private var isEligible = false

    val isVerifyingEligibility = q<Boolean>()
    val mobileNumberErrorText = q<String?>()
    val mobileNumberBackground = q<Int>()
    val showExpiry = q(false)
    val showCvvExpiry = q(false)
    val showCvv = q(false)
    val cardNumberHint = q<Boolean>()
    val showMobileNumber = q(true)
    val showMobileNumberLayout = q(true)
    val showCardLogo = q<Boolean>()
    val isMobileNumberEnabled = q(false)
    val verifyErrorMessage = q<String?>()
    val showVerifyError = q<Boolean>()
    val verifiedMobileNumber = q<Boolean>()

    init {
        showFullCardDetails.j(false)
        cardNumberHint.j(true)
        (paymentOptions.firstOrNull() as? EMIOption)?.let { selectedEmiOption = it }
    }

    override fun onEligibilityDetails(error: ErrorResponse?) {
        isVerifyingEligibility.j(false)
        isEligible = error == null
        verifyErrorMessage.j(error?.errorMessage)
        showVerifyError.j(error != null)
        updatePayButtonState()
    }

    override val isPayable: Boolean
        get() = isMobileNumberValid && isEligible && isCardNumberValid

    override fun updatePayButtonState() = isMobileNumberEnabled.j(isPayable)

    override fun makePayment() {
        val option = selectedEmiOption ?: return
        if (isPayable) {
            option.phoneNumber = mobileNumber.trim()
            cardNumber = bajajCardNumber
            pay(option, paymentState ?: PaymentState.MOBILE_NUMBER)
        }
    }
}
