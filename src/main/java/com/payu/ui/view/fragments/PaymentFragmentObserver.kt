package com.payu.ui.view.fragments

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Observer
import com.payu.ui.DimenRes
import com.payu.ui.DrawableRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringRes
import com.payu.ui.model.adapters.AllBanksAdapter
import com.payu.ui.model.adapters.BankOptionsAdapter
import com.payu.ui.model.utils.AmountFormatter

/**
 * Observes LiveData values for the [NetBankingFragment].
 *
 * Updates UI elements based on the observed value (search bar, banks, currency header, layout adjustments, etc.).
 *
 * @param T The type of value held by the LiveData.
 * @property fragment The [NetBankingFragment] instance using this observer.
 * @property kind Defines which UI logic to handle in [onChanged].
 *
 */
class PaymentFragmentObserver<T>(
    val fragment: NetBankingFragment,
    val kind: Int
) : Observer<T> {

    /**
     * Reacts to changes in observed LiveData values and updates UI accordingly.
     *
     * @param value New value from LiveData.
     */
    override fun onChanged(value: T) {
        when (kind) {
            // 0: Set search view width
            0 -> {
                val width = value as Int?
                fragment.searchView?.let { it.layoutParams.width = width!! }
            }

            // 1: Refresh the saved options adapter
            1 -> {
                if (value as Boolean) {
                    fragment.savedOptionsAdapter?.refreshOptions()
                }
            }

            // 2: Show or hide close button for search field
            2 -> {
                if (value as Boolean) {
                    fragment.searchCloseButton?.visibility = View.VISIBLE
                } else {
                    fragment.searchCloseButton?.visibility = View.GONE
                }
            }

            // 3: Show the currency selection header with the equivalent amount, or hide it
            3 -> {
                if (value as Boolean) {
                    val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()
                    val convertedAmount: Double? = if (amount != null) amount + fragment.additionalCharge else null

                    fragment.addNewCardHeader?.visibility = View.VISIBLE
                    fragment.savedOptionLabel?.text = fragment.context?.getString(StringRes.payu_choose_currency_to_pay)
                    fragment.savedOptionDetails?.text = fragment.context?.getString(StringRes.payu_equivalent_to_amount, AmountFormatter.format(convertedAmount?.toString()))
                    fragment.savedOptionDetails?.visibility = View.VISIBLE
                    fragment.addIcon?.setImageResource(DrawableRes.payu_all_currencies)
                    fragment.rightArrow?.visibility = View.GONE
                } else {
                    fragment.addNewCardHeader?.visibility = View.GONE
                }
            }

            // 4: Set the bank options adapter
            4 -> {
                (value as ArrayList<*>?)?.let {
                    fragment.savedOptionsAdapter = BankOptionsAdapter(fragment.activity, fragment, fragment.paymentType, it, fragment.paymentState)
                    fragment.bankRecyclerView?.adapter = fragment.savedOptionsAdapter
                }
            }
            // 5: Set the all banks adapter
            5 -> {
                (value as ArrayList<*>?)?.let {
                    fragment.allBanksAdapter = AllBanksAdapter(fragment.activity, fragment, it)
                    fragment.bankRecyclerView?.adapter = fragment.allBanksAdapter
                }
            }
            // 6: Hide the search view when true, show it otherwise
            6 -> {
                if (value as Boolean) {
                    fragment.searchView?.visibility = View.GONE
                } else {
                    fragment.searchView?.visibility = View.VISIBLE
                }
            }
            // 7: Hide the search view layout when true, show it otherwise
            7 -> {
                (value as Boolean).let {
                    if (value == true){
                        fragment.searchViewLayout?.visibility = View.GONE
                    } else {
                        fragment.searchViewLayout?.visibility = View.VISIBLE
                    }
                }
            }
            // 8: Show the SI summary title when not empty
            8 -> {
                (value as String?)?.let {
                    if (it.isNotEmpty()){
                        fragment.siSummaryTitleLayout?.visibility = View.VISIBLE
                        fragment.siSummaryTitle?.text = it
                    }
                }
            }
            // 9: Set the search field text
            9 -> {
                (value as String?).let {
                    fragment.searchEditText?.setText(it)
                }
            }
            // 10: Toggle search view iconified state
            10 -> {
                (value as Boolean?).let {
                    fragment.searchView?.isIconified = it!!
                }
            }
            // 11: Hide keyboard (soft input)
            11 -> {
                (value as Boolean?).let { hideKeyboard ->
                    val activity = fragment.activity
                    if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(fragment.searchEditText?.windowToken, 0)
                    }
                }
            }
            else -> {
                // Show the search hint icon in the search field
                if (value as Boolean) {
                    fragment.searchEditText?.setCompoundDrawablesWithIntrinsicBounds(
                        DrawableRes.payu_search_hint, 0, 0, 0
                    )
                    fragment.searchEditText?.compoundDrawablePadding =
                        fragment.activity!!.resources.getDimension(DimenRes.payu_dimen_8dp).toInt()
                }
            }
        }
    }
}
