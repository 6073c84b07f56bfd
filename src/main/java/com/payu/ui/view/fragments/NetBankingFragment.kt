/*
 * Shows a net-banking bank picker: it reads bank, offer and payment details from its arguments,
 * builds a NetBankingViewModel from them, and renders an all-banks list, a horizontal
 * quick-options row, a search box and a saved-option header. Data moves one way through the
 * screen: search text goes to the view model's runSearch, and the view model's LiveData fields
 * push list contents, offer and disabled-bank data, and visibility changes back into the views.
 * The activity-scoped ChargesViewModel must be obtained before the net-banking view model is
 * built, and it also opens the wallet screen when the header is tapped. Bank and option taps are
 * sent to analytics through the shared trackEvent helper.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PayUOfferDetails
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.model.adapters.AllBanksAdapter
import com.payu.ui.model.adapters.BankOptionsAdapter
import com.payu.ui.model.adapters.AllBanksAdapter.OnBankClickListener
import com.payu.ui.model.adapters.BankOptionsAdapter.OnOptionClickListener
import com.payu.ui.model.utils.AnalyticsHelper
import com.payu.ui.viewmodel.ChargesViewModel
import com.payu.ui.viewmodel.NetBankingViewModel
import com.payu.ui.viewmodel.ViewModelFactory

/**
 * Serves as its own click listener for the header, search-error and other-options views, and as
 * the bank and option click listener handed to the adapters.
 */
class NetBankingFragment : Fragment(), View.OnClickListener, OnBankClickListener,
    OnOptionClickListener {
    /**
     * Scoped to the hosting activity, so it is shared with that activity and its other fragments;
     * here it is used only to load the wallet screen.
     */
    var viewModel: ChargesViewModel? = null
    @JvmField
    var allBanksLabel: TextView? = null
    var searchErrorLayout: LinearLayout? = null
    var searchErrorText: TextView? = null
    @JvmField
    var netBankingViewModel: NetBankingViewModel? = null
    var searchView: SearchView? = null
    @JvmField
    var searchEditText: EditText? = null
    var searchButton: ImageView? = null
    var searchCloseButton: ImageView? = null
    var otherOptionsLayout: LinearLayout? = null
    @JvmField
    var addNewCardHeader: RelativeLayout? = null
    @JvmField
    var savedOptionLabel: TextView? = null
    var addIcon: ImageView? = null
    var rightArrow: ImageView? = null
    @JvmField
    var savedOptionDetails: TextView? = null
    var siSummaryTitle: TextView? = null
    var siSummaryTitleLayout: RelativeLayout? = null
    var searchViewLayout: RelativeLayout? = null
    /**
     * Read from the arguments; Bundle.getDouble returns 0.0 when the key is absent.
     */
    var additionalCharge: Double = 0.0

    /**
     * Filled from the arguments and grown in place by the moreBanks observer. The
     * bankDisabledStatus observer changes its entries in place, and the header click searches it
     * for a UPI option.
     */
    var allBanksList: ArrayList<PaymentOption>? = null
    var offersList: ArrayList<PayUOfferDetails>? = null
    var paymentType: PaymentType? = null
    var paymentState: PaymentState? = null
    var bankRecyclerView: RecyclerView? = null
    @JvmField
    var savedOptionsAdapter: BankOptionsAdapter? = null
    @JvmField
    var allBanksAdapter: AllBanksAdapter? = null


    /**
     * Reads only the arguments here; the views and view models are set up later in onCreateView,
     * which uses these fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val savedBanksList: ArrayList<PaymentOption>? =
                it.getParcelableArrayList<PaymentOption>(
                    "savedBanksList"
                )
            allBanksList = it.getParcelableArrayList<PaymentOption>("allBanksList")
            offersList = it.getParcelableArrayList<PayUOfferDetails>("offersList")
            // The safe casts leave paymentType and paymentState null when the key is missing or
            // holds another type, and trackEvent then logs nothing.
            paymentType = it["paymentType"] as? PaymentType
            paymentState = it["paymentState"] as? PaymentState
            additionalCharge = it.getDouble("additionalCharge")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragView = inflater.inflate(R.layout.fragment_net_banking, container, false)
        activity?.let { activity ->
            viewModel = ViewModelProvider(activity)[ChargesViewModel::class.java]
            viewModel?.let {
                val viewModelArgs = HashMap<String, Any?>()
                // Offers take precedence: when offersList is non-empty, only it goes to the
                // factory and the payment fields are left out. Otherwise paymentState is added
                // only when non-null, while paymentType and allBanksList are put even when null.
                if (offersList.isNullOrEmpty()) {
                    paymentState?.let { it1 -> viewModelArgs["paymentState"] = it1 }
                    viewModelArgs["paymentType"] = paymentType
                    viewModelArgs["allBanksList"] = allBanksList
                } else
                    viewModelArgs["offersList"] = offersList
                // Uses this fragment's own viewModelStore, so each fragment instance gets its own
                // NetBankingViewModel, built by the factory from the argument map above.
                netBankingViewModel = ViewModelProvider(
                    this.viewModelStore,
                    ViewModelFactory(activity.application, viewModelArgs)
                )[NetBankingViewModel::class.java]
            }
                ?: run {
                    throw Exception("Invalid Activity")
                }

            bankRecyclerView = fragView.findViewById(R.id.rvAllBanks)

            addNewCardHeader = fragView.findViewById(R.id.rlHeaderAddNewCard)
            searchViewLayout = fragView.findViewById(R.id.rlSearchView)
            val quickOptionsRecyclerView: RecyclerView? = fragView.findViewById(R.id.rv_quick_options)
            val quickOptionsLayout: LinearLayout? = fragView.findViewById(R.id.ll_quick_options)
            otherOptionsLayout = fragView.findViewById(R.id.llOtherOptions)
            val quickOptionsLabel: TextView? = fragView.findViewById(R.id.tvQuickOptions)
            allBanksLabel = fragView.findViewById(R.id.tvAllBanks)
            searchErrorLayout = fragView.findViewById(R.id.llSearchError)
            searchErrorText = fragView.findViewById(R.id.tvSearchErrorText)
            savedOptionLabel = fragView.findViewById(R.id.tvAccessSavedOption)
            addIcon = fragView.findViewById(R.id.ivAddIcon)
            rightArrow = fragView.findViewById(R.id.ivRightArrow)
            savedOptionDetails = fragView.findViewById(R.id.tvAccessSavedOptionDetails)
            siSummaryTitle = fragView.findViewById(R.id.tv_si_summary_title)
            siSummaryTitleLayout = fragView.findViewById(R.id.tv_si_summary_title_layout)

            bankRecyclerView?.layoutManager = LinearLayoutManager(context)
            // The horizontal adapter starts with an empty list; the quickOptions observer below
            // fills it with setOptionsData.
            quickOptionsRecyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            quickOptionsRecyclerView?.adapter = BankOptionsAdapter(activity, this, paymentType, ArrayList<PaymentOption>(), paymentState)

            searchView = fragView.findViewById(R.id.searchView)
            // These ids belong to the AppCompat SearchView layout and give direct access to its
            // text field, search icon and close button.
            searchEditText = searchView?.findViewById<EditText>(R.id.search_src_text)
            searchButton = searchView?.findViewById<ImageView>(R.id.search_button)
            // Must run after searchButton is assigned; otherwise the apply block is skipped.
            adjustSearchIconMargin()
            searchCloseButton = searchView?.findViewById<ImageView>(R.id.search_close_btn)

            searchCloseButton?.setOnClickListener { view ->
                clearSearchFocus()
            }

            // When the field loses focus, focus moves to the search container. When it gains focus
            // in the STORED_CARD flow, the SI summary header is hidden to make room.
            searchEditText?.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                FocusListener(this).onFocusChange(view, hasFocus)
                if (!hasFocus)
                    clearSearchFocus()
                else {
                    if (paymentType == PaymentType.STORED_CARD)
                        siSummaryTitleLayout?.visibility = View.GONE
                }
            }

            searchView?.setOnSearchClickListener { view ->
                searchEditText?.hint = getString(R.string.payu_search_bank_hint)
                if (paymentType == PaymentType.STORED_CARD)
                    siSummaryTitleLayout?.visibility = View.GONE
            }

            // Both callbacks return false, so SearchView keeps its default handling. Every
            // keystroke, not only a submit, calls runSearch.
            searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    netBankingViewModel?.runSearch(query)
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    searchEditText?.hint = getString(R.string.payu_search_bank_hint)
                    netBankingViewModel?.runSearch(newText)
                    return false
                }
            })
            // Sets an empty query without submitting it, which still triggers onQueryTextChange
            // and so runs runSearch with an empty string.
            searchView?.setQuery("", false)

            netBankingViewModel?.allBanks?.observe(this, PaymentFragmentObserver(this, 5))
            netBankingViewModel?.searchQuery?.observe(this, IndexedListener<String>(this, 1))
            netBankingViewModel?.showCloseSearch?.observe(this, PaymentFragmentObserver(this, 2))
            netBankingViewModel?.showUpiHeader?.observe(this, IndexedListener<Boolean>(this, 6))
            netBankingViewModel?.requestSearchFocus?.observe(this, IndexedListener<Boolean>(this, 5))
            searchViewLayout?.setOnClickListener(ClickHandler(this, 1))
            // Runs after the first observers are attached. Observers added below still get the
            // latest LiveData value once the fragment is started.
            netBankingViewModel?.updateBanksList()

            // Moves focus off the search field if it has it, so the screen does not open with the
            // search box focused.
            clearSearchFocus()

            otherOptionsLayout?.setOnClickListener(this)
            searchErrorLayout?.setOnClickListener(this)
            addNewCardHeader?.setOnClickListener(this)

            // Looks the views up again through the fragment's view, which is the root returned
            // from this method. A non-empty list shows the row and its label and hides the SI
            // summary layout. An empty list hides both and the SI title. The bank list is shown in
            // either case.
            netBankingViewModel?.quickOptions?.observe(this) {
                val quickOptionsRecyclerView = view?.findViewById<RecyclerView>(R.id.rv_quick_options)
                val quickOptionsLabel = view?.findViewById<TextView>(R.id.tvQuickOptions)
                quickOptionsRecyclerView?.visibility = View.VISIBLE
                (quickOptionsRecyclerView?.adapter as BankOptionsAdapter).setOptionsData(it)
                if (!it.isNullOrEmpty()) {
                    quickOptionsRecyclerView?.visibility = View.VISIBLE
                    quickOptionsLabel?.visibility = View.VISIBLE
                    siSummaryTitleLayout?.visibility = View.GONE
                } else {
                    quickOptionsRecyclerView?.visibility = View.GONE
                    quickOptionsLabel?.visibility = View.GONE
                    siSummaryTitle?.visibility = View.GONE
                }
                bankRecyclerView?.visibility = View.VISIBLE
            }
            // Hides the quick-options row, its label and the SI title, but keeps the full bank
            // list visible.
            netBankingViewModel?.hideQuickOptions?.observe(this) {
                val quickOptionsRecyclerView = view?.findViewById<RecyclerView>(R.id.rv_quick_options)
                val quickOptionsLabel = view?.findViewById<TextView>(R.id.tvQuickOptions)
                quickOptionsRecyclerView?.visibility = View.GONE
                siSummaryTitle?.visibility = View.GONE
                quickOptionsLabel?.visibility = View.GONE
                bankRecyclerView?.visibility = View.VISIBLE
            }
            // Hides the whole quick-options section and the all-banks label, not just the row.
            netBankingViewModel?.hideOptionSections?.observe(this) {
                val quickOptionsLayout = view?.findViewById<LinearLayout>(R.id.ll_quick_options)
                quickOptionsLayout?.visibility = View.GONE
                allBanksLabel?.visibility = View.GONE
                siSummaryTitle?.visibility = View.GONE
            }
            netBankingViewModel?.bankDisabledStatus?.observe(this) {
                // The value pairs a bank code with a disabled flag. Only the first bank whose
                // BANK_CODE equals the code is updated, because of the break; later entries with
                // the same code keep their old flag.
                for (paymentOption in allBanksList as ArrayList<PaymentOption>) {
                    if (paymentOption.optionData.get(UiConstants.BANK_CODE) == it?.first) {
                        paymentOption.isDisabled = it.second
                        break
                    }
                }
            }
            netBankingViewModel?.moreBanks?.observe(this) {
                // Appends to the existing list in place, so any code holding the same list
                // reference sees the added banks.
                allBanksList?.addAll(it.toList())
            }

            netBankingViewModel?.offerData?.observe(this) {
                allBanksAdapter?.setOfferData(it)
            }
            netBankingViewModel?.disabledBanks?.observe(this) {
                allBanksAdapter?.setDisabledData(it)
            }
            netBankingViewModel?.showSearchError?.observe(this) {
                // True shows the no-results message built from the current search text; false
                // restores the bank list.
                updateSearchResults(it, searchEditText?.text.toString())
            }
            netBankingViewModel?.showOtherOptions?.observe(this) {
                otherOptionsLayout?.visibility = if (it) View.VISIBLE else View.GONE
            }

            netBankingViewModel?.showAllBanksLabel?.observe(this) {
                allBanksLabel?.visibility = if (it) View.VISIBLE else View.GONE
            }
            netBankingViewModel?.showSearchView?.observe(this) {
                searchViewLayout?.visibility = if (it) View.VISIBLE else View.GONE
            }
            netBankingViewModel?.showSavedOptionLabel?.observe(this) {
                val quickOptionsLabel = view?.findViewById<TextView>(R.id.tvQuickOptions)
                savedOptionLabel?.visibility = if (it) View.VISIBLE else View.GONE
                quickOptionsLabel?.visibility = View.GONE
            }
            netBankingViewModel?.showAddIcon?.observe(this) {
                addIcon?.visibility = if (it) View.VISIBLE else View.GONE
            }
            netBankingViewModel?.savedOptionDetailsText?.observe(this) {
                // The details text is always shown with a "- " prefix, so a value of "HDFC" is
                // shown as "- HDFC".
                savedOptionDetails?.text = "- $it"
            }
            // True sets the arrow's horizontal bias to 0.37, a bit left of centre; false sets it
            // to 0.5, centred. updateLayoutParams needs the arrow's layout params to be
            // ConstraintLayout.LayoutParams.
            netBankingViewModel?.adjustArrowPosition?.observe(this) {
                savedOptionDetails?.let { tv1 ->
                    rightArrow?.updateLayoutParams<ConstraintLayout.LayoutParams> {
                        horizontalBias = if (it)
                            0.37f
                        else
                            0.5f
                    }
                }
            }
            netBankingViewModel?.showLastUsedOption?.observe(this) {
                view?.findViewById<TextView>(R.id.tv_last_used_option)
                    ?.visibility =
                    if (it) View.VISIBLE else View.GONE
            }
            netBankingViewModel?.disabledBankCode?.observe(this) {
                savedOptionsAdapter?.disabledBankCode = it
            }
            // Rebinds every row so a new disabledBankCode set above is applied to the rows already
            // shown.
            netBankingViewModel?.refreshSavedOptions?.observe(this) {
                savedOptionsAdapter?.notifyDataSetChanged()
            }
            // The SI title is shown 500 ms after a non-empty value arrives, posted on the main
            // looper. This observer never hides it; the other observers do.
            netBankingViewModel?.siSummaryDetails?.observe(this) {
                if (it?.isNotEmpty() == true)
                    Handler(Looper.getMainLooper()).postDelayed({
                        siSummaryTitle?.visibility = View.VISIBLE
                    }, 500)
            }
            return fragView
        }
        // Reached only when the fragment has no activity, because the let block above returns the
        // view on every other path.
        throw Exception("Invalid Activity")
    }

    /**
     * Focus goes to the search container only when the text field has focus and the container can
     * take it; otherwise nothing changes.
     */
    fun clearSearchFocus() {
        if (searchEditText?.hasFocus() == true && searchViewLayout?.isFocusable == true)
            searchViewLayout?.requestFocus()
    }

    /**
     * Swaps the bank list and the error view. The query is put into the formatted no-results
     * string and can be null.
     */
    fun updateSearchResults(visible: Boolean, query: String?) {
        if (visible) {
            bankRecyclerView?.visibility = View.GONE
            searchErrorLayout?.visibility = View.VISIBLE
            searchErrorText?.text =
                resources.getString(R.string.payu_no_results_found_related_to, query)
        } else {
            bankRecyclerView?.visibility = View.VISIBLE
            searchErrorLayout?.visibility = View.GONE
        }
    }

    /**
     * Resolves the dimension resource to pixels and truncates it with toInt. The cast needs the
     * icon's parent in SearchView to use LinearLayout.LayoutParams.
     */
    fun adjustSearchIconMargin() {
        searchButton?.apply {
            val layoutParams = this.layoutParams as LinearLayout.LayoutParams
            val marginEndInDp =
                R.dimen.payu_dimen_minus_12dp
            layoutParams.marginEnd =
                this.resources.getDimension(marginEndInDp).toInt()
            this.layoutParams = layoutParams
        }
    }

    /**
     * Taps on the search error or other-options area only move focus off the search field. The
     * header tap opens the UPI wallet flow.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.llSearchError -> {
                clearSearchFocus()
            }
            R.id.llOtherOptions -> {
                clearSearchFocus()
            }
            R.id.rlHeaderAddNewCard -> {
                // forEach overwrites upi at each match, so the last UPI entry wins: with two UPI
                // options, the second is used. With none, the tap does nothing. This requires
                // allBanksList to be non-null.
                var upi: PaymentOption? = null
                allBanksList!!.forEach {
                    when (it.paymentType) {
                        PaymentType.UPI -> upi = it
                        else -> {}
                    }
                }

                if (upi != null) {
                    // Packs the UPI option with a flow state preset to VPA, so the wallet screen
                    // starts in VPA entry.
                    val paymentModel = PaymentModel().apply {
                        paymentOption = upi
                        paymentFlowState = PaymentFlowState().apply { paymentState = PaymentState.VPA }
                    }

                    val fragment = WalletFragment().apply {
                        arguments = Bundle().apply {
                            putParcelable("paymentModel", paymentModel)
                        }
                    }
                    // The wallet fragment is handed to the activity-scoped view model to show,
                    // under the tag "WalletFragment".
                    viewModel?.loadFragment(fragment, "WalletFragment")
                }
            }
        }
    }


    /**
     * Logs the tapped bank's code in lowercase. The cast requires the BANK_CODE entry of
     * optionData to be a String.
     */
    override fun onBankClicked(paymentOption: PaymentOption) {
        trackEvent(
            this@NetBankingFragment,
            (paymentOption.optionData[UiConstants.BANK_CODE] as String).lowercase()
        )
    }


    /**
     * Quick-option taps are logged the same way as bank-list taps, with the lowercased BANK_CODE.
     */
    override fun onOptionClicked(paymentOption: PaymentOption) {
        trackEvent(
            this@NetBankingFragment,
            (paymentOption.optionData[UiConstants.BANK_CODE] as String).lowercase()
        )
    }

    companion object {
        /**
         * Static so Java callers can use it. It logs only when the fragment has an activity that
         * is not finishing and paymentType is set, and it always passes an empty string and false
         * as the last two arguments.
         */
        @JvmStatic
        fun trackEvent(fragment: NetBankingFragment, bankCode: String) {
            fragment.activity?.let {
                if (!it.isFinishing && fragment.paymentType != null) {
                    AnalyticsHelper.logPaymentOptionEvent(
                        it.applicationContext,
                        fragment.paymentType,
                        bankCode,
                        "",
                        false
                    )
                }
            }
        }
    }
}
