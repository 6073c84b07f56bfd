package com.payu.ui.viewmodel

import android.app.Application
import android.content.Context
import com.payu.base.models.CardType
import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.ui.R
import com.payu.ui.model.utils.AmountFormatter
import java.util.ArrayList
import androidx.lifecycle.MutableLiveData

/**
 * The card EMI form: the card as on the add-card form, plus a tenure picked from the plans
 * ("emiList") on a bottom sheet. It pays with the chosen plan.
 */
open class EmiViewModel(application: Application, arguments: Map<String, *>) : PaymentViewModel(application, arguments) {
    val emiList = MutableLiveData<ArrayList<PaymentOption>>(emiList(arguments))
    val isEmiInstallmentClicked = MutableLiveData<Boolean>()
    val bottomSheetLayout = MutableLiveData<Int>()
    val closeBottomSheet = MutableLiveData<Boolean>()
    val selectedTenureText = MutableLiveData<String>()
    val showInterest = MutableLiveData<Boolean>()
    val interestText = MutableLiveData<String>()
    val showSelectedTenure = MutableLiveData<Boolean>()
    var selectedEmiOption: EMIOption? = null

    init {
        // the form shows the tenure picker in place of the save-card switch
        cardType.value = CardType.CC
    }

    /** A plan picked on the tenure sheet. */
    fun selectTenure(option: EMIOption) {
        selectedEmiOption = option
        selectedTenureText.value = tenureText(appContext, option)
        interestText.value = interestText(appContext, option)
        showInterest.value = true
        showSelectedTenure.value = true
        closeBottomSheet.value = true
        updatePayButtonState()
    }

    override val isPayable: Boolean
        get() = super.isPayable && selectedEmiOption != null

    override fun makePayment() {
        val option = selectedEmiOption
        if (option == null) {
            isEmiInstallmentClicked.value = true
            bottomSheetLayout.value = R.layout.layout_emi_tenure
            return
        }
        if (isPayable) pay(option, PaymentState.FULL_CARD_DETAILS) else super.makePayment()
    }

    companion object {
        /** The plan's tenure, as "6 months". */
        @JvmStatic
        fun tenureText(context: Context, plan: EMIOption): String = context.getString(R.string.payu_emi_tenure, plan.months)

        /** The plan's monthly amount and yearly interest. */
        @JvmStatic
        fun interestText(context: Context, plan: EMIOption): String = context.getString(
            R.string.payu_emi_interest, AmountFormatter.format(plan.emiAmount.toString()), plan.interestRate.toString()
        )
    }
}
