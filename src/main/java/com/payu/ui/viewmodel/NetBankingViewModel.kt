/*
 * Splits the bank options from the arguments into non-UPI banks and a UPI flag, and publishes them
 * as LiveData for the screen. updateBanksList fills the popular, full and disabled lists, the
 * offers and the section flags. runSearch records the trimmed query and decides whether it matched
 * nothing. Each list handed out is a new ArrayList, separate from the private lists built at
 * construction.
 */
package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import com.payu.base.models.PayUOfferDetails
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import java.util.ArrayList
import androidx.lifecycle.MutableLiveData

/**
 * The net-banking screen ("allBanksList", "offersList"): the banks, the popular ones first, the
 * UPI header when the list holds UPI, and the search.
 */
class NetBankingViewModel(application: Application, arguments: Map<String, *>) : ViewModel() {
    /**
     * A missing key, a value that is not an ArrayList, or elements of other types are all dropped,
     * leaving an empty list rather than null.
     */
    private val options = (arguments["allBanksList"] as? ArrayList<*>)?.filterIsInstance<PaymentOption>() ?: emptyList()
    private val offers = (arguments["offersList"] as? ArrayList<*>)?.filterIsInstance<PayUOfferDetails>() ?: emptyList()
    /**
     * UPI options are kept out of every bank list; they only decide whether the UPI header shows.
     */
    private val banks = options.filter { it.paymentType != PaymentType.UPI }

    val quickOptions = MutableLiveData<ArrayList<PaymentOption>>()
    val allBanks = MutableLiveData<ArrayList<PaymentOption>>()
    val showUpiHeader = MutableLiveData<Boolean>()
    val hideQuickOptions = MutableLiveData<Boolean>()
    val hideOptionSections = MutableLiveData<Boolean>()
    val bankDisabledStatus = MutableLiveData<Pair<String, Boolean>>()
    val moreBanks = MutableLiveData<ArrayList<PaymentOption>>()
    val offerData = MutableLiveData<ArrayList<PayUOfferDetails>>()
    val disabledBanks = MutableLiveData<ArrayList<PaymentOption>>()
    val showSearchError = MutableLiveData<Boolean>()
    val showOtherOptions = MutableLiveData<Boolean>()
    val showAllBanksLabel = MutableLiveData<Boolean>()
    val showSearchView = MutableLiveData<Boolean>()
    val showSavedOptionLabel = MutableLiveData<Boolean>()
    val showAddIcon = MutableLiveData<Boolean>()
    val savedOptionDetailsText = MutableLiveData<String>()
    val adjustArrowPosition = MutableLiveData<Boolean>()
    val showLastUsedOption = MutableLiveData<Boolean>()
    val disabledBankCode = MutableLiveData<String?>()
    val refreshSavedOptions = MutableLiveData<Boolean>()
    val siSummaryDetails = MutableLiveData<String?>()
    @JvmField
    val isSearchActive = MutableLiveData<Boolean>()
    @JvmField
    val showSearchIcon = MutableLiveData<Boolean>()
    @JvmField
    val showCloseSearch = MutableLiveData<Boolean>()
    /**
     * The same LiveData object as showSearchView, so a value set under either name reaches the
     * observers of both.
     */
    @JvmField
    val showSearchBar = showSearchView
    @JvmField
    val requestSearchFocus = MutableLiveData<Boolean>()
    @JvmField
    val isSearchCleared = MutableLiveData<Boolean>()
    @JvmField
    val selectedPosition = MutableLiveData<Int>()
    @JvmField
    val searchQuery = MutableLiveData<String>()

    /** Lists the banks: up to four popular ones on top, then all of them. */
    fun updateBanksList() {
        // Popularity is read from the option's data map and must be exactly true; of the banks
        // that qualify, the first QUICK_OPTIONS (4) in list order are kept.
        quickOptions.value = ArrayList(banks.filter { it.optionData["popular"] == true }.take(QUICK_OPTIONS))
        allBanks.value = ArrayList(banks)
        disabledBanks.value = ArrayList(banks.filter { it.isDisabled })
        // With no offers, offerData is left untouched and keeps whatever it last held.
        if (offers.isNotEmpty()) offerData.setValue(ArrayList(offers))
        showAllBanksLabel.value = banks.isNotEmpty()
        showSearchView.value = banks.isNotEmpty()
        showUpiHeader.value = options.any { it.paymentType == PaymentType.UPI }
    }

    /** Narrows the list to the banks whose name holds the query; none found shows the error. */
    fun runSearch(query: String?) {
        // A null or blank query becomes "", which hides the close icon and never shows the error.
        val text = query?.trim().orEmpty()
        searchQuery.value = text
        showCloseSearch.value = text.isNotEmpty()
        // Matching ignores case and finds the query anywhere in the name, so "city" matches "City
        // Bank"; the error shows only when a non-empty query matches no bank.
        showSearchError.value = text.isNotEmpty() && banks.none { it.bankName.contains(text, ignoreCase = true) }
    }

    fun onSearchQueryChanged(query: String?) = runSearch(query)

    fun closeSearch() = runSearch("")

    companion object {
        const val QUICK_OPTIONS = 4
    }
}
