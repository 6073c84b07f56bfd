package com.payu.ui.viewmodel

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.q
import com.payu.base.models.PaymentMode
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.models.FragmentHolder
import com.payu.ui.model.models.PaymentModeResult
import com.payu.ui.model.utils.AmountFormatter
import java.util.ArrayList

/**
 * The checkout's hub, shared by its screens through the host activity: the options from the
 * backend, the screen to show next, the loader, and the amount with its charges.
 */
class ChargesViewModel(application: Application) : AndroidViewModel(application) {
    private val apiLayer = SdkUiInitializer.getApiLayer()

    /** The payer's saved options, shown as quick options. */
    @JvmField
    val quickOptions: LiveData<PaymentModeResult> = q(PaymentModeResult(apiLayer?.getSavedOptions(), false))
    @JvmField
    val otherOptions: LiveData<ArrayList<PaymentMode>> = q(apiLayer?.getPaymentModes())
    @JvmField
    val unlockSavedOptions: LiveData<String> = q()
    @JvmField
    val siSummaryDetails: LiveData<String> = q()

    /** The screen the host shows next. */
    @JvmField
    val fragmentHolder = q<FragmentHolder>()
    @JvmField
    val fragmentToLoad = fragmentHolder
    @JvmField
    val updateEvent = q<Boolean>()

    val loaderVisible = q<Boolean?>()
    val optionsLoaded = q<Boolean>()

    /** The amount to pay, with the charges of the chosen option. */
    val amountText = q(AmountFormatter.format(apiLayer?.getPayUPaymentParams()?.amount))

    fun loadFragment(fragment: Fragment, tag: String?) {
        fragmentHolder.j(FragmentHolder().apply {
            this.fragment = fragment
            this.tag = tag
        })
    }

    fun showLoader(show: Boolean) = loaderVisible.j(show)

    fun paymentOptionsLoaded(loaded: Boolean) = optionsLoaded.j(loaded)

    /** The amount less an offer's discount. */
    fun updateAmount(amount: Double?, offerAmount: Double?) =
        amountText.j(AmountFormatter.format(((amount ?: 0.0) - (offerAmount ?: 0.0)).toString()))

    fun setCharges(additionalCharge: Double?, gst: Double?) =
        updateChargesDetails(transactionFee = additionalCharge, gst = gst)

    fun updateChargesDetails(transactionFee: Double?, gst: Double?, isSIRegistrationCall: Boolean = false) {
        val amount = apiLayer?.getPayUPaymentParams()?.amount?.toDoubleOrNull() ?: 0.0
        amountText.j(AmountFormatter.format((amount + (transactionFee ?: 0.0) + (gst ?: 0.0)).toString()))
    }
}
