/*
 * Shows the user's saved payment cards and lets them expand the list, switch to a manage mode,
 * delete a card through a confirmation sheet, or open the add-card screen. onCreate reads the card
 * list and flags from the arguments. onCreateView binds the views, gets an activity-scoped
 * ChargesViewModel and a fragment-scoped SavedCardsViewModel seeded with those cards, and
 * registers LiveData observers that drive visibility, the loader, toasts and snackbars. Every
 * navigation posts a new FragmentHolder to paymentViewModel.fragmentHolder. bindCardView fills the
 * delete sheet from the selected card, and its Yes button starts the deletion through the API
 * layer.
 */
package com.payu.ui.view.fragments

import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.payu.ui.viewmodel.ViewModelFactory
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardScheme
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentMode
import com.payu.ui.DrawableRes
import com.payu.ui.IdRes
import com.payu.ui.LayoutRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringRes
import com.payu.ui.model.adapters.SavedCardsAdapter
import com.payu.ui.model.adapters.SavedCardsAdapter.SavedCardsAdapterListener
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.managers.NetworkManager.ConnectivityReceiver
import com.payu.ui.model.models.FragmentHolder
import com.payu.ui.model.utils.AnalyticsHelper
import com.payu.ui.model.utils.DialogHelper
import com.payu.ui.model.utils.DialogHelper.dialogCount
import com.payu.ui.model.utils.DialogHelper.progressDialog
import com.payu.ui.model.utils.DialogHelper.snackbar
import com.payu.ui.model.utils.DialogHelper.snackbarAction
import com.payu.ui.model.utils.DialogHelper.snackbarCount
import com.payu.ui.model.utils.DialogHelper.snackbarListener
import com.payu.ui.model.widgets.CardDeleteSheet
import com.payu.ui.model.widgets.CardDeleteSheet.CardDeleteSheetListener
import com.payu.ui.viewmodel.ChargesViewModel
import com.payu.ui.viewmodel.SavedCardsViewModel
import java.util.ArrayList
import java.util.HashMap
import java.util.regex.Pattern

class PaymentDetailsFragment : Fragment(), View.OnClickListener, CardDeleteSheetListener,
    SavedCardsAdapterListener {

    var savedCardsRecycler: RecyclerView? = null
    @JvmField
    var transparentOverlay: RelativeLayout? = null
    @JvmField
    var viewMoreCardsLayout: RelativeLayout? = null
    @JvmField
    var savedCardsHeaderLayout: RelativeLayout? = null
    @JvmField
    var savedCardTitleText: TextView? = null
    @JvmField
    var accessSavedOptionText: TextView? = null
    @JvmField
    var addNewCardLayout: RelativeLayout? = null
    @JvmField
    var manageCardsButton: TextView? = null
    @JvmField
    var manageSavedOptionsLayout: RelativeLayout? = null
    @JvmField
    var savedCardsAdapter: SavedCardsAdapter? = null
    @JvmField
    var cardDeleteSheet: CardDeleteSheet? = null
    @JvmField
    var viewMoreCardsText: TextView? = null
    @JvmField
    var siSummaryTitle: TextView? = null
    @JvmField
    var siSummaryTitleLayout: RelativeLayout? = null
    @JvmField
    var selectedCardIndex: Int? = null

    @JvmField
    var paymentViewModel: ChargesViewModel? = null
    @JvmField
    var savedCardsViewModel: SavedCardsViewModel? = null

    /**
     * Null unless set from elsewhere. When non-null, the viewMoreLabel observer adds it to the
     * overlay's view tree observer each time the label changes.
     */
    @JvmField
    var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Starts empty and is replaced in onCreate only when the arguments carry a non-null
     * "PayUSavedCards" list. It is then handed to the view model factory under the same key.
     */
    var savedCards = ArrayList<PaymentMode>()
    /**
     * Read from the arguments. It hides the add-card header and is copied into every
     * PaymentDetailsFragment this screen creates.
     */
    @JvmField
    var shouldHideAddCard = false
    /**
     * True only when the arguments set "should_show_manage_cards", which onClick does for the
     * instance it opens. It forces the view model flags on and selects the manage layout in the
     * showAddNewCard observer.
     */
    @JvmField
    var shouldShowManageCards = false
    /**
     * "Sodexo" and "Cards" each pick the add-card title and whether add-new-card is shown. Any
     * other value leaves both view model values unset.
     */
    @JvmField
    var initiatedFrom = "Cards"

    /**
     * Receives the bitmap that getImageForPaymentOption produces and puts it on the given
     * ImageView, here the card logo in the delete sheet.
     */
    class ImageLoadListener(val imageView: ImageView) : OnFetchImageListener {
        override fun onImageGenerated(bitmap: Bitmap) {
            imageView.setImageBitmap(bitmap)
        }
    }

    /**
     * Only the manage button registers this listener. Manage mode is a new instance of this
     * fragment, posted as the next FragmentHolder, rather than a toggle on the current one.
     * Nothing happens when fragmentHolder is null.
     */
    override fun onClick(v: View?) {
        if (v?.id == IdRes.tvManage) {
            activity?.let {
                if (!it.isFinishing) {
                    AnalyticsHelper.eventTracker.trackEvent(it.applicationContext, "Manage", false)
                }
            }
            paymentViewModel?.fragmentHolder?.let { holderData ->
                val fragmentHolder = FragmentHolder().apply {
                    fragment = PaymentDetailsFragment().apply {
                        arguments = Bundle().apply {
                            // Passes the view model's current card list rather than the original
                            // argument list, so cards already deleted here stay gone in the new
                            // instance.
                            putParcelableArrayList(
                                "PayUSavedCards",
                                this@PaymentDetailsFragment.savedCardsViewModel?.cardList
                            )
                            putBoolean("should_hide_add_card", this@PaymentDetailsFragment.shouldHideAddCard)
                            // With this flag, the new instance's onCreateView calls refresh and
                            // turns on the four show flags, and the showAddNewCard observer shows
                            // the manage-options layout.
                            putBoolean("should_show_manage_cards", true)
                        }
                    }
                }

                holderData.value = fragmentHolder
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, every field keeps its default and no analytics event is sent.
        arguments?.let {
            val savedCardsList = it.getParcelableArrayList<PaymentMode>("PayUSavedCards")
            shouldHideAddCard = it.getBoolean("should_hide_add_card")
            // Only a present key replaces the default "Cards". The event name then becomes, for
            // example, "initiated_from_Sodexo".
            if (it["initiated_from"] != null)
                initiatedFrom = it.getString("initiated_from").toString()
            activity?.let { actvty ->
                AnalyticsHelper.eventTracker.trackEvent(
                    actvty.applicationContext,
                    "initiated_from_$initiatedFrom",
                    false
                )
            }

            shouldShowManageCards = it.getBoolean("should_show_manage_cards")

            savedCardsList?.let {
                savedCards = it
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(LayoutRes.fragment_card, container, false)

        savedCardsRecycler = view?.findViewById(IdRes.rcvSavedCards)
        transparentOverlay = view?.findViewById(IdRes.rvTransparent)
        viewMoreCardsLayout = view?.findViewById(IdRes.viewMoreCards)
        manageCardsButton = view?.findViewById(IdRes.tvManage)
        viewMoreCardsText = view?.findViewById(IdRes.viewMoreCardsText)
        addNewCardLayout = view?.findViewById(IdRes.rlHeaderAddNewCard)
        manageSavedOptionsLayout = view?.findViewById(IdRes.rlManageSavedOptions)
        savedCardsHeaderLayout = view?.findViewById(IdRes.rlSavedCardsHeader)
        savedCardTitleText = view?.findViewById(IdRes.tvSavedCardTxt)
        siSummaryTitle = view.findViewById(IdRes.tv_si_summary_title)
        siSummaryTitleLayout = view.findViewById(IdRes.tv_si_summary_title_layout)
        accessSavedOptionText = view.findViewById(IdRes.tvAccessSavedOption)
        manageCardsButton?.setOnClickListener(this)

        // Both view models are created only while the activity is alive and not finishing.
        // Otherwise they stay null, and every safe-called observer registration below is skipped.
        if (activity != null && !activity!!.isFinishing && activity!!.isDestroyed != true) {
            // Scoped to the activity, so fragments of the same activity share this instance and
            // its fragmentHolder and loader state.
            paymentViewModel = activity?.let { ViewModelProvider(it)[ChargesViewModel::class.java] }
                ?: throw Exception("Invalid Activity")
            val args = HashMap<String, Any>()
            args["PayUSavedCards"] = savedCards
            // Scoped to this fragment. The factory receives the application and a map holding the
            // card list, so each new instance of this fragment starts from the list it was given.
            savedCardsViewModel = ViewModelProvider(
                this,
                ViewModelFactory(activity?.application, args)
            ).get(SavedCardsViewModel::class.java)
            savedCardsViewModel?.apply {
                // In manage mode, refresh runs first and then the saved cards, add card, SI
                // summary and manage flags are all forced on.
                if (shouldShowManageCards) {
                    refresh()
                    showManageCards.value = true
                    showSavedCards.value = true
                    showAddCard.value = true
                    showSiSummary.value = true
                }
            }
        }

        // Layout listener on the transparent overlay
        transparentOverlay?.viewTreeObserver?.addOnGlobalLayoutListener(LayoutHeightListener(this))
        // When the value is false, only the delete icon is hidden and the observer returns. The
        // button text and the adapter's manage flag change only on true, which sets the text to
        // payu_done.
        savedCardsViewModel?.showManageCards?.observe(viewLifecycleOwner) { show ->
            val deleteIcon = view.findViewById<AppCompatImageView>(IdRes.ivDeleteIcon)
            if (show.not()) {
                deleteIcon.visibility = View.GONE
                return@observe
            } else {
                deleteIcon.visibility = View.VISIBLE
            }
            manageCardsButton?.text =
                requireContext().getString(if (show) StringRes.payu_done else StringRes.payu_manage)
            savedCardsAdapter?.showManageCards = show
        }
        savedCardsViewModel?.showSavedCards?.observe(viewLifecycleOwner, Observer { show ->
            savedCardsHeaderLayout?.visibility = if (show) View.VISIBLE else View.GONE
        })
        savedCardsViewModel?.showSiSummary?.observe(viewLifecycleOwner, Observer { visible ->
            siSummaryTitle?.visibility = if (visible) View.VISIBLE else View.GONE
            siSummaryTitleLayout?.visibility = if (visible) View.VISIBLE else View.GONE
        })

        savedCardsViewModel?.showAddCard?.observe(viewLifecycleOwner, Observer { showAddCard ->
            addNewCardLayout?.visibility =
                if (showAddCard) View.VISIBLE else View.GONE
        })
        // The adapter is created at the end of this method. Observers bound to viewLifecycleOwner
        // receive values only once that lifecycle is started, so it exists by then.
        savedCardsViewModel?.visibleCards?.observe(viewLifecycleOwner, Observer { cards ->
            savedCardsAdapter?.updateCards(cards)
        })

        // Marks payment options as loaded in the shared view model, then calls onCardListUpdated,
        // which does nothing in this class.
        savedCardsViewModel?.cardListUpdates?.observe(viewLifecycleOwner, Observer {
            paymentViewModel?.paymentOptionsLoaded(true)
            onCardListUpdated()
        })

        // Replaces this screen with a fresh instance holding the current card list. It passes no
        // manage flag, so the replacement opens in normal mode.
        savedCardsViewModel?.pendingCardDelete?.observe(viewLifecycleOwner, Observer {
            val fragmentHolder = FragmentHolder().apply {
                fragment = PaymentDetailsFragment().apply {
                    arguments = Bundle().apply {
                        putParcelableArrayList(
                            "PayUSavedCards",
                            this@PaymentDetailsFragment.savedCardsViewModel?.cardList
                        )
                        putBoolean("should_hide_add_card", this@PaymentDetailsFragment.shouldHideAddCard)
                    }
                }
            }
            paymentViewModel?.fragmentHolder?.value = fragmentHolder
        })

        // Mirrors the deletion state onto the shared loader and hides the keyboard when deletion
        // starts.
        savedCardsViewModel?.deleteInProgress?.observe(viewLifecycleOwner) { inProgress ->
            if (inProgress) {
                DialogHelper.hideSoftKeyboard(view)
            }
            paymentViewModel?.showLoader(inProgress)
        }

        // The cancel message only closes the delete sheet. The deleted message closes it and shows
        // a toast. Any other message only shows a toast.
        savedCardsViewModel?.toastMessage?.observe(viewLifecycleOwner) { toast ->
            if (toast == StringRes.payu_txn_cancel_cancelled) {
                cardDeleteSheet?.dismiss()
            } else if (toast == StringRes.payu_saved_card_deleted) {
                cardDeleteSheet?.dismiss()
                DialogHelper.showToastMessageLong(context, toast, activity)
            } else {
                DialogHelper.showToastMessageLong(context, toast, activity)
            }
        }

        // A deletion request turns the shared loader on and a completed deletion turns it off.
        // Other states are ignored.
        savedCardsViewModel?.savedCardsUpdate?.observe(viewLifecycleOwner) { update ->
            when (update) {
                SavedCardUpdateState.CARD_DELETION_REQUESTED -> {
                    paymentViewModel?.showLoader(true)
                }
                SavedCardUpdateState.CARD_DELETED -> {
                    paymentViewModel?.showLoader(false)
                }
            }
        }

        // Coming back online dismisses the current snackbar and hides the loader.
        savedCardsViewModel?.networkState?.observe(viewLifecycleOwner) { networkState ->
            when (networkState) {
                NetworkState.NETWORK_AVAILABLE -> {
                    DialogHelper.dismissSnackBar()
                    paymentViewModel?.showLoader(false)
                }
                NetworkState.NETWORK_OFFLINE -> {
                    // The offline path runs under the condition shown. Because snackbarCount is
                    // incremented after the snackbar is shown, the counter half of the test fails
                    // for later offline events until onDestroy resets the counters.
                    if (snackbar?.setValue() == false || (snackbarCount == 0 && dialogCount == 0)) {
                        cardDeleteSheet?.dismiss()
                        paymentViewModel?.showLoader(true)
                        // The receiver is registered on the application context, so it is not tied
                        // to this fragment's lifecycle. The new instance replaces whatever
                        // NetworkManager.connectivityReceiver held before.
                        NetworkManager.connectivityReceiver = ConnectivityReceiver()
                        activity?.applicationContext?.registerReceiver(
                            NetworkManager.connectivityReceiver,
                            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
                        )
                        snackbar = DialogHelper.showNoInternetSnackbar(
                            requireContext().resources.getString(StringRes.payu_no_internet_connection),
                            DrawableRes.payu_no_internet,
                            activity
                        )
                        ++snackbarCount
                    }
                }
            }
        }

        // Passes the error text to the open delete sheet and tells the sheet the deletion failed.
        // Nothing happens if no sheet has been bound yet.
        savedCardsViewModel?.errorMessage?.observe(viewLifecycleOwner) { error ->
            cardDeleteSheet?.updateErrorMessage(error)
            cardDeleteSheet?.onSavedCardDeletionFailed()
        }

        savedCardsViewModel?.customNote?.observe(viewLifecycleOwner, SwitchObserver<String>(this, 3))
        savedCardsViewModel?.noSavedCards?.observe(viewLifecycleOwner, FragmentStateObserver<Boolean>(this, 7))

        // Each message shows a new failure snackbar, stores it in DialogHelper.snackbar and raises
        // the shared count.
        savedCardsViewModel?.snackbarMessage?.observe(viewLifecycleOwner) { message ->
            snackbar = DialogHelper.showSnackBar(
                message,
                DrawableRes.payu_unsuccessful,
                activity
            )
            ++snackbarCount
        }

        // Expanding the list closes any open delete sheet. Collapsing leaves it alone.
        savedCardsViewModel?.isViewMoreExpanded?.observe(viewLifecycleOwner) { expanded ->
            if (expanded) {
                cardDeleteSheet?.dismiss()
            }
        }

        // TextUtils.isEmpty treats null as empty, so a null label also hides the view-more row.
        savedCardsViewModel?.viewMoreLabel?.observe(viewLifecycleOwner, Observer { text ->
            if (TextUtils.isEmpty(text)) {
                viewMoreCardsLayout?.visibility = View.GONE
            } else {
                viewMoreCardsLayout?.visibility = View.VISIBLE
                viewMoreCardsText?.text = text
            }
            if (globalLayoutListener != null) {
                transparentOverlay?.viewTreeObserver?.addOnGlobalLayoutListener(
                    globalLayoutListener
                )
            }
        })

        savedCardsViewModel?.addNewCardText?.observe(viewLifecycleOwner, Observer {
            savedCardTitleText?.text = it
        })

        // Manage mode wins whatever the value is. Otherwise the value shows or hides the add-card
        // header and the access-saved-option text together.
        savedCardsViewModel?.showAddNewCard?.observe(viewLifecycleOwner, Observer {
            when {
                shouldShowManageCards -> {
                    manageSavedOptionsLayout?.visibility = View.VISIBLE
                    addNewCardLayout?.visibility = View.GONE
                    accessSavedOptionText?.visibility = View.GONE
                }
                it -> {
                    addNewCardLayout?.visibility = View.VISIBLE
                    accessSavedOptionText?.visibility = View.VISIBLE
                }
                else -> {
                    addNewCardLayout?.visibility = View.GONE
                    accessSavedOptionText?.visibility = View.GONE
                }
            }

        })

        // A null value is ignored. True hides the soft keyboard before the loader appears.
        paymentViewModel?.loaderVisible?.observe(viewLifecycleOwner, Observer { show ->
            show?.let {
                if (show)
                    DialogHelper.hideSoftKeyboard(view)
            }
        })

        // Seeds the initial title and add-card visibility from initiatedFrom. "Sodexo" gives the
        // Sodexo title with showAddNewCard false, and "Cards" gives the card title with true. The
        // observers above apply these values once the view is started.
        savedCardsViewModel?.apply {
            when (initiatedFrom) {
                "Sodexo" -> addNewCardText.setValue(application.getString(StringRes.payu_add_new_sodexo_card_small))
                "Cards" -> addNewCardText.setValue(application.getString(StringRes.payu_add_new_card_small))
            }

            when (initiatedFrom) {
                "Sodexo" -> {
                    showAddNewCard.value = false
                }
                "Cards" -> {
                    showAddNewCard.value = true
                }
            }
        }

        // This is for the view more option.
        viewMoreCardsLayout?.setOnClickListener {

            // The event name is "View More" when the row text equals the view-more string and
            // "View less" otherwise. The manage-mode flag is passed as the third argument.
            activity?.let {
                if (!it.isFinishing) {
                    AnalyticsHelper.eventTracker.trackEvent(
                        it.applicationContext,
                        viewMoreCardsText?.text.let {
                            if (it.toString() == this.activity?.applicationContext?.getString(
                                    StringRes.payu_view_more_cards
                                )
                            ) {
                                "View More"
                            } else {
                                "View less"
                            }
                        }, shouldShowManageCards
                    )
                }
            }

            // The toggle direction comes from the row's current text. Expanding sets the view-less
            // label, marks the list expanded and shows the full cardList. Collapsing only resets
            // the label and flag and does not touch visibleCards here.
            savedCardsViewModel?.run {
                if (viewMoreCardsText?.text.toString()
                        .contains(application.getString(StringRes.payu_view_more_cards))
                ) {
                    viewMoreLabel.value = application.getString(StringRes.payu_view_less_cards)
                    isViewMoreExpanded.value = true
                    visibleCards.value = cardList
                } else {
                    isViewMoreExpanded.value = false
                    viewMoreLabel.value = application.getString(StringRes.payu_view_more_cards)
                }
            }
        }
        addNewCardLayout?.setOnClickListener {
            // open the fragment for adding card.

            activity?.let {
                if (!it.isFinishing) {
                    AnalyticsHelper.eventTracker.trackEvent(
                        it.applicationContext,
                        "Add Card",
                        false
                    )
                }
            }

            // Opens AddCardFragment carrying initiatedFrom, so a Sodexo flow stays Sodexo on the
            // next screen.
            val fragmentHolder = FragmentHolder().apply {
                fragment = AddCardFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("initiated_from", initiatedFrom)
                    }
                }
            }
            paymentViewModel?.fragmentHolder?.value = fragmentHolder
        }
        when {
            // Sets the starting state of the add-card header right away. The showAddCard and
            // showAddNewCard observers also set this view's visibility when values are delivered
            // later.
            shouldHideAddCard || shouldShowManageCards -> {
                addNewCardLayout?.visibility = View.GONE
            }
            else -> {
                addNewCardLayout?.visibility = View.VISIBLE
            }
        }

        if (activity != null && !activity!!.isFinishing && activity!!.isDestroyed != true) {
            // Setup the adapter.
            savedCardsRecycler?.layoutManager = LinearLayoutManager(activity)
            // Starts with an empty list, which the visibleCards observer fills. This fragment is
            // passed as the adapter's listener.
            savedCardsAdapter =
                SavedCardsAdapter(context, paymentViewModel, this, ArrayList())
            savedCardsRecycler?.adapter = savedCardsAdapter
        }

        return view
    }

    /**
     * The snackbar and dialog counts live in DialogHelper and outlive this fragment. Resetting
     * them lets the next screen's offline check show its snackbar again.
     */
    override fun onDestroy() {
        super.onDestroy()
        snackbarCount = 0
        dialogCount = 0
    }

    /**
     * Clears the shared snackbar, its action and listener, and dismisses and drops the shared
     * progress dialog, so these static references do not outlast this view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (snackbar?.setValue() == true) {
            snackbar?.b(Snackbar.Callback.DISMISS_EVENT_MANUAL)
            snackbar = null
            snackbarAction = null
            snackbarListener = null
        }
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    override fun onCardListUpdated() {
    }

    /**
     * Keeps the sheet so the toast, error, network and expand observers can close or update it.
     * The views are filled only when the view model has a selected card.
     */
    override fun bindCardView(v: View, sheet: CardDeleteSheet) {
        cardDeleteSheet = sheet
        val cardLogo = v.findViewById<ImageView>(IdRes.ivCardIssuerIcon)
        val deleteCardBankName = v.findViewById<TextView>(IdRes.tvBankName)
        val deleteCardScheme = v.findViewById<TextView>(IdRes.tvCardScheme)
        val deleteCardNumber = v.findViewById<TextView>(IdRes.tvCardNumber)
        val yesButton = v.findViewById<TextView>(IdRes.tvYes)
        val noButton = v.findViewById<Button>(IdRes.btnNo)
        savedCardsViewModel?.selectedCard?.let {
            val cardInfo: String? = it.cardNumber
            val cardBinInfo: CardBinInfo? = it.cardBinInfo

            when (cardBinInfo?.cardScheme) {
                // AMEX numbers are split 4-6-rest. For example, "123456789012345" becomes "1234
                // 567890 12345".
                CardScheme.AMEX -> {
                    deleteCardNumber.text =
                        cardInfo?.substring(0, 4) + " " +
                                cardInfo?.substring(4, 10) + " " +
                                cardInfo?.substring(10)
                }
                // With no scheme known, the number is shown as stored, without spacing.
                null -> {
                    deleteCardNumber.text = cardInfo
                }
                else -> {
                    // Each run of four characters not at the end of the string gets a trailing
                    // space. For example, "1234567812345678" becomes "1234 5678 1234 5678" and
                    // "1234567890" becomes "1234 5678 90", with no trailing space.
                    deleteCardNumber.text = cardInfo?.let { cardNumber ->
                        Pattern.compile("....(?!$)").matcher(cardNumber).replaceAll("$0 ")
                    }
                }
            }

            // A blank or whitespace-only bank name hides the bank name view instead of showing an
            // empty line.
            if (!it.bankName.trim().isEmpty()) {
                deleteCardBankName.text = it.bankName
            } else {
                deleteCardBankName.visibility = View.GONE
            }
            // Shows the card type's name when known, or clears the text. The view is made visible
            // either way.
            deleteCardScheme.text =
                if (cardBinInfo?.cardType != null) cardBinInfo.cardType.typeName
                else null
            deleteCardScheme.visibility = View.VISIBLE

            // Left Icon
            val cardImageParam =
                ImageParam(it, true, DrawableRes.payu_cards_placeholder)
            SdkUiInitializer.getApiLayer()
                ?.getImageForPaymentOption(cardImageParam, ImageLoadListener(cardLogo))

            // When offline, the sheet closes, a connectivity receiver is registered and the
            // no-internet snackbar is shown, and no delete request is sent.
            yesButton.setOnClickListener {
                activity?.let {
                    if (!it.isFinishing) {
                        AnalyticsHelper.eventTracker.trackAction(
                            it.applicationContext,
                            "Yes",
                            "Delete Card"
                        )
                    }
                }

                if (!DialogHelper.isNetworkAvailable(context)) {
                    sheet.dismiss()
                    // No internet: watch connectivity and show the offline snackbar
                    NetworkManager.connectivityReceiver = ConnectivityReceiver()
                    context?.applicationContext?.registerReceiver(
                        NetworkManager.connectivityReceiver,
                        IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
                    )
                    DialogHelper.showNoInternetSnackbar(
                        resources.getString(StringRes.payu_no_internet_connection),
                        DrawableRes.payu_no_internet,
                        activity
                    )
                } else {
                    // When online, dialogs are reset and deleteInProgress is set first. Its
                    // observer shows the loader and hides the keyboard before deleteSavedOption is
                    // called with the selected card and the view model as its second argument.
                    DialogHelper.resetDialogs()
                    savedCardsViewModel?.run {
                        deleteInProgress.value = true
                        selectedCard?.let {
                            SdkUiInitializer.getApiLayer()?.deleteSavedOption(it, this)
                        }
                    }

                }
            }

            // cardDeleteSheet is the same sheet stored at the top of bindCardView, so this closes
            // the sheet being bound.
            noButton?.setOnClickListener {
                activity?.let {
                    if (!it.isFinishing) {
                        AnalyticsHelper.eventTracker.trackAction(
                            it.applicationContext,
                            "No",
                            "Delete Card"
                        )
                    }
                }
                cardDeleteSheet?.dismiss()
            }
        }
    }

}
