package com.payu.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.payu.base.listeners.OnDeleteSavedOptionListener
import com.payu.base.models.CardOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.view.fragments.NetworkState
import com.payu.ui.view.fragments.SavedCardUpdateState
import java.util.ArrayList
import androidx.lifecycle.MutableLiveData

/**
 * The saved cards ("PayUSavedCards"): a preview of the first few, all of them on "view more",
 * and the deletion of one after the payer confirms it.
 */
class SavedCardsViewModel(@JvmField val application: Application, arguments: Map<String, *>) : ViewModel(),
    OnDeleteSavedOptionListener {
    @JvmField
    val context: Context = application
    val cardList: ArrayList<PaymentMode> =
        ArrayList((arguments["PayUSavedCards"] as? ArrayList<*>)?.filterIsInstance<PaymentMode>() ?: emptyList())
    @JvmField
    var allSavedCards = ArrayList<PaymentMode>()
    @JvmField
    var previewSavedCards = ArrayList<PaymentMode>()
    @JvmField
    var selectedIndex: Int? = null
    var selectedCard: CardOption? = null
    private var layoutHeight: Int? = null
    private var initiatedFrom: String? = null

    val showManageCards = MutableLiveData<Boolean>()
    val showSavedCards = MutableLiveData<Boolean>()
    val showAddCard = MutableLiveData<Boolean>()
    val showSiSummary = MutableLiveData<Boolean>()
    val visibleCards = MutableLiveData<ArrayList<PaymentMode>>()
    val cardListUpdates = MutableLiveData<Boolean>()
    val pendingCardDelete = MutableLiveData<Boolean>()
    val deleteInProgress = MutableLiveData<Boolean>()
    val toastMessage = MutableLiveData<Int>()
    val savedCardsUpdate = MutableLiveData<SavedCardUpdateState>()
    val networkState = MutableLiveData<NetworkState>()
    val errorMessage = MutableLiveData<String>()
    val snackbarMessage = MutableLiveData<String>()
    val isViewMoreExpanded = MutableLiveData<Boolean>()
    val viewMoreLabel = MutableLiveData<String>()
    val addNewCardText = MutableLiveData<String>()
    val showAddNewCard = MutableLiveData<Boolean>()
    @JvmField
    val savedCardTitle = MutableLiveData<String>()
    @JvmField
    val customNote = MutableLiveData<String>()
    /** True when the screen's kind has no saved cards: the screen then gives way to the card form. */
    @JvmField
    val noSavedCards: LiveData<Boolean> = Transformations.map(showSavedCards) { !it }
    @JvmField
    val layoutStateLiveData: LiveData<Boolean> = MutableLiveData()

    /** Shows the cards again from the start: the preview, with "view more" when there are more. */
    fun refresh() = refreshSavedCards(selectedIndex, initiatedFrom)

    /** The saved cards of the screen's kind (Sodexo cards, other cards, or all), keeping the selection. */
    fun refreshSavedCards(index: Int?, initiatedFrom: String?) {
        selectedIndex = index
        this.initiatedFrom = initiatedFrom
        allSavedCards = ArrayList(cardList.filter { mode ->
            val type = mode.optionDetail.firstOrNull()?.paymentType
            when (initiatedFrom) {
                "Sodexo" -> type == PaymentType.SODEXO
                "Cards" -> type != PaymentType.SODEXO
                else -> true
            }
        })
        previewSavedCards = ArrayList(allSavedCards.take(PREVIEW_SIZE))
        val expanded = isViewMoreExpanded.value == true
        // each is set only when it changes: the screen lays itself out again on every change
        visibleCards.update(if (expanded) allSavedCards else previewSavedCards)
        viewMoreLabel.update(
            when {
                allSavedCards.size <= PREVIEW_SIZE -> ""
                expanded -> context.getString(R.string.payu_view_less_cards)
                else -> context.getString(R.string.payu_view_more_cards)
            }
        )
        showSavedCards.update(allSavedCards.isNotEmpty())
    }

    private fun <T> MutableLiveData<T>.update(value: T) {
        if (this.value != value) setValue(value)
    }

    /** The list's laid-out height: a new one means the list is ready to be filled. */
    fun updateLayoutHeight(height: Int?) {
        if (height != layoutHeight) {
            layoutHeight = height
            (layoutStateLiveData as MutableLiveData<Boolean>).setValue(true)
        }
    }

    override fun onDeleteSavedOptionResponse(error: ErrorResponse?) {
        deleteInProgress.value = false
        if (error != null) {
            errorMessage.value = error.errorMessage
            return
        }
        cardList.removeAll { it.optionDetail.firstOrNull() === selectedCard }
        selectedCard = null
        savedCardsUpdate.value = SavedCardUpdateState.CARD_DELETED
        toastMessage.value = R.string.payu_saved_card_deleted
        refresh()
        cardListUpdates.value = true
    }

    companion object {
        const val PREVIEW_SIZE = 3
    }
}
