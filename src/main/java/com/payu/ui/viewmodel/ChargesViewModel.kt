package com.payu.ui.viewmodel

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.models.FragmentHolder
import com.payu.ui.model.models.PaymentModeResult
import com.payu.ui.model.utils.AmountFormatter
import com.payu.ui.model.utils.DialogHelper
import java.util.ArrayList
import androidx.lifecycle.MutableLiveData

/**
 * The checkout's hub, shared by its screens through the host activity: the options from the
 * backend, the screen to show next, the loader, the amount with its charges, and payments with a
 * saved option.
 */
class ChargesViewModel(application: Application) : AndroidViewModel(application) {
    private val apiLayer = SdkUiInitializer.getApiLayer()

    /** The payer's saved options, shown as quick options. */
    @JvmField
    val quickOptions: LiveData<PaymentModeResult> = MutableLiveData(PaymentModeResult(apiLayer?.getSavedOptions(), false))
    @JvmField
    val otherOptions: LiveData<ArrayList<PaymentMode>> = MutableLiveData(apiLayer?.getPaymentModes())
    @JvmField
    val unlockSavedOptions: LiveData<String> = MutableLiveData()
    @JvmField
    val siSummaryDetails: LiveData<String> = MutableLiveData()

    /** The screen the host shows next. */
    @JvmField
    val fragmentHolder = MutableLiveData<FragmentHolder>()
    @JvmField
    val fragmentToLoad = fragmentHolder
    @JvmField
    val updateEvent = MutableLiveData<Boolean>()

    val loaderVisible = MutableLiveData<Boolean?>()

    /** The amount to pay, with the charges of the chosen option. */
    val amountText = MutableLiveData(AmountFormatter.format(apiLayer?.getPayUPaymentParams()?.amount))

    fun loadFragment(fragment: Fragment, tag: String?) {
        fragmentHolder.setValue(FragmentHolder().apply {
            this.fragment = fragment
            this.tag = tag
        })
    }

    fun showLoader(show: Boolean) = loaderVisible.setValue(show)

    fun paymentOptionsLoaded(loaded: Boolean) = updateEvent.setValue(loaded)

    /** Pays with a saved option as it is, through the backend. */
    fun payWithSavedOption(option: PaymentOption) = apiLayer?.makePayment(
        PaymentModel(option, PaymentFlowState()),
        DialogHelper.buildPaymentParams(apiLayer.getPayUPaymentParams()?.amount, option.additionalCharge, option.gst)
    )

    /** The amount less an offer's discount. */
    fun updateAmount(amount: Double?, offerAmount: Double?) =
        amountText.setValue(AmountFormatter.format(((amount ?: 0.0) - (offerAmount ?: 0.0)).toString()))

    fun setCharges(additionalCharge: Double?, gst: Double?) =
        updateChargesDetails(transactionFee = additionalCharge, gst = gst)

    fun updateChargesDetails(transactionFee: Double?, gst: Double?, isSIRegistrationCall: Boolean = false) {
        val amount = apiLayer?.getPayUPaymentParams()?.amount?.toDoubleOrNull() ?: 0.0
        amountText.value = AmountFormatter.format((amount + (transactionFee ?: 0.0) + (gst ?: 0.0)).toString())
    }
}
