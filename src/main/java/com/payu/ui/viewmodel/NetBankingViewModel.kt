package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.q
import com.payu.base.models.PayUOfferDetails
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import java.util.ArrayList

/**
 * The net-banking screen ("allBanksList", "offersList"): the banks, the popular ones first, the
 * UPI header when the list holds UPI, and the search.
 */
class NetBankingViewModel(application: Application, arguments: Map<String, *>) : ViewModel() {
    private val options = (arguments["allBanksList"] as? ArrayList<*>)?.filterIsInstance<PaymentOption>() ?: emptyList()
    private val offers = (arguments["offersList"] as? ArrayList<*>)?.filterIsInstance<PayUOfferDetails>() ?: emptyList()
    private val banks = options.filter { it.paymentType != PaymentType.UPI }

    val quickOptions = q<ArrayList<PaymentOption>>()
    val allBanks = q<ArrayList<PaymentOption>>()
    val showUpiHeader = q<Boolean>()
    val hideQuickOptions = q<Boolean>()
    val hideOptionSections = q<Boolean>()
    val bankDisabledStatus = q<Pair<String, Boolean>>()
    val moreBanks = q<ArrayList<PaymentOption>>()
    val offerData = q<ArrayList<PayUOfferDetails>>()
    val disabledBanks = q<ArrayList<PaymentOption>>()
    val showSearchError = q<Boolean>()
    val showOtherOptions = q<Boolean>()
    val showAllBanksLabel = q<Boolean>()
    val showSearchView = q<Boolean>()
    val showSavedOptionLabel = q<Boolean>()
    val showAddIcon = q<Boolean>()
    val savedOptionDetailsText = q<String>()
    val adjustArrowPosition = q<Boolean>()
    val showLastUsedOption = q<Boolean>()
    val disabledBankCode = q<String?>()
    val refreshSavedOptions = q<Boolean>()
    val siSummaryDetails = q<String?>()
    @JvmField
    val isSearchActive = q<Boolean>()
    @JvmField
    val showSearchIcon = q<Boolean>()
    @JvmField
    val showCloseSearch = q<Boolean>()
    @JvmField
    val showSearchBar = showSearchView
    @JvmField
    val requestSearchFocus = q<Boolean>()
    @JvmField
    val isSearchCleared = q<Boolean>()
    @JvmField
    val selectedPosition = q<Int>()
    @JvmField
    val searchQuery = q<String>()

    /** Lists the banks: up to four popular ones on top, then all of them. */
    fun updateBanksList() {
        quickOptions.j(ArrayList(banks.filter { it.optionData["popular"] == true }.take(QUICK_OPTIONS)))
        allBanks.j(ArrayList(banks))
        disabledBanks.j(ArrayList(banks.filter { it.isDisabled }))
        if (offers.isNotEmpty()) offerData.j(ArrayList(offers))
        showAllBanksLabel.j(banks.isNotEmpty())
        showSearchView.j(banks.isNotEmpty())
        showUpiHeader.j(options.any { it.paymentType == PaymentType.UPI })
    }

    /** Narrows the list to the banks whose name holds the query; none found shows the error. */
    fun runSearch(query: String?) {
        val text = query?.trim().orEmpty()
        searchQuery.j(text)
        showCloseSearch.j(text.isNotEmpty())
        showSearchError.j(text.isNotEmpty() && banks.none { it.bankName.contains(text, ignoreCase = true) })
    }

    fun onSearchQueryChanged(query: String?) = runSearch(query)

    fun closeSearch() = runSearch("")

    companion object {
        const val QUICK_OPTIONS = 4
    }
}
