package com.payu.ui.model.widgets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.payu.ui.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The checkout's bottom sheet: it shows the layout given as "layoutId" and hands the view to its
 * listener to fill (the EMI tenures, a saved card to delete, a picker of the bank-account form).
 */
class CardDeleteSheet : BottomSheetDialogFragment() {

    var listener: CardDeleteSheetListener? = null

    /** Fills the sheet's view; each screen overrides the one call it needs. */
    interface CardDeleteSheetListener {
        fun bindCardView(v: View, sheet: CardDeleteSheet) {}
        fun bindEmiTenures(view: View, b: CardDeleteSheet) {}
        fun onVerificationSheetReady(view: View, sheet: CardDeleteSheet) {}
        fun adjustInputForSheet() {}
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(requireArguments().getInt("layoutId"), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        listener?.run {
            bindCardView(view, this@CardDeleteSheet)
            bindEmiTenures(view, this@CardDeleteSheet)
            onVerificationSheetReady(view, this@CardDeleteSheet)
            adjustInputForSheet()
        }
    }

    /** Shows an error of the sheet's action. */
    fun updateErrorMessage(message: String) {
        view?.findViewById<TextView>(R.id.tvSheetError)?.run {
            text = message
            visibility = View.VISIBLE
        }
    }

    /** The deletion failed: the sheet stays open with its error, ready to try again. */
    fun onSavedCardDeletionFailed() {
        view?.findViewById<View>(R.id.tvYes)?.isEnabled = true
    }
}
