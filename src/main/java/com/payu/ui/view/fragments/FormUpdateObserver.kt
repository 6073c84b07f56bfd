/*
 * Applies values from many observed sources to one AddCardFragment's add-card form, choosing what
 * to do by a fixed index given at construction. Each index expects one value type (String,
 * CardType, Boolean, Int, Double or a list of PaymentOption) and casts t to it. Registering an
 * observer with the wrong index for a source throws a ClassCastException on the first update. Most
 * branches change the visibility, alpha, enabled state, text or background of the fragment's
 * views. A few write into the fragment's card view model or its plain fields. Branches 19 and 20
 * share fragment.emiWidget, so the sheet shown by 19 is the one 20 can dismiss.
 */
package com.payu.ui.view.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardType
import com.payu.base.models.PaymentOption
import com.payu.ui.DrawableRes
import com.payu.ui.R
import com.payu.ui.StringRes
import com.payu.ui.model.widgets.CardDeleteSheet

/**
 * One instance is created per observed source; index stays fixed and picks the single branch of
 * onChanged that every value from that source goes through.
 */
class FormUpdateObserver<T>(val fragment: AddCardFragment, val index: Int) : Observer<T> {
    override fun onChanged(t: T) {
        // Branches exist for 0 through 25; any other index falls to else, which hides the soft
        // keyboard.
        when (index) {
            0 -> {
                // Null values are skipped, so a null never clears the stored card category.
                t?.let {
                    fragment.cardViewModel?.paymentOption?.run {
                        // A CardBinInfo is created first when missing, so the assignment below has
                        // an object to land on instead of being dropped by the safe call.
                        if (this?.cardBinInfo == null) {
                            fragment.cardViewModel?.paymentOption?.cardBinInfo = CardBinInfo()
                        }
                        fragment.cardViewModel?.paymentOption?.cardBinInfo?.cardCategory = it as String
                    }
                }

            }
            1 -> {
                t?.let {
                    fragment.cardViewModel?.paymentOption?.run {
                        // Same lazy creation as branch 0, here for the card type.
                        if (this?.cardBinInfo == null) {
                            fragment.cardViewModel?.paymentOption?.cardBinInfo = CardBinInfo()
                        }
                        fragment.cardViewModel?.paymentOption?.cardBinInfo?.cardType = it as CardType
                    }
                }

            }
            2 -> {
                // The flag is stored before the view is touched; the cast makes a null value throw
                // here rather than hide the consent text.
                fragment.networkAlertShown = t as Boolean
                if (t) {
                    fragment.consentText?.visibility = View.VISIBLE
                } else {
                    fragment.consentText?.visibility = View.GONE
                }
            }
            3 -> {
                // Null restores the normal state: the default field background, the payu_offer_s
                // text reset but hidden, and the payu_color_0065ff color, so a later branch 5
                // value shows in that color.
                if (t == null) {
                    fragment.cardNumberLayout?.setBackgroundResource(DrawableRes.payu_rounded_corner_image_for_edittext)
                    fragment.offerText?.text = fragment.resources.getString(StringRes.payu_offer_s)
                    fragment.offerText?.visibility = View.GONE
                    fragment.offerText?.setTextColor(
                        ContextCompat.getColor(
                            fragment.requireContext(), R.color.payu_color_0065ff
                        )
                    )
                } else {
                    // A non-null String becomes a message under the card number field, with the
                    // payu_rounded_corner_image_red background and the text in payu_color_de350b.
                    fragment.cardNumberLayout?.setBackgroundResource(DrawableRes.payu_rounded_corner_image_red)
                    fragment.offerText?.text = t as String
                    fragment.offerText?.visibility = View.VISIBLE
                    fragment.offerText?.setTextColor(
                        ContextCompat.getColor(
                            fragment.requireContext(), R.color.payu_color_de350b
                        )
                    )
                }
            }
            4 -> {
                // The CVV field follows the same pattern: null clears the message and a String
                // shows it, without touching offerText.
                if (t == null) {
                    fragment.cvvLayout?.setBackgroundResource(DrawableRes.payu_rounded_corner_image_for_edittext)
                    fragment.cvvErrorText?.visibility = View.GONE
                } else {
                    fragment.cvvLayout?.setBackgroundResource(DrawableRes.payu_rounded_corner_image_red)
                    fragment.cvvErrorText?.visibility = View.VISIBLE
                    fragment.cvvErrorText?.text = t as String
                }
            }
            5 -> {
                // Empty strings are ignored and leave whatever branch 3 last set, so "" keeps a
                // shown message. A non-empty text replaces the message and switches back to the
                // default background and payu_color_0065ff.
                if ((t as String).isNotEmpty()) {
                    fragment.cardNumberLayout?.setBackgroundResource(DrawableRes.payu_rounded_corner_image_for_edittext)
                    fragment.offerText?.text = t
                    fragment.offerText?.visibility = View.VISIBLE
                    fragment.offerText?.setTextColor(
                        ContextCompat.getColor(
                            fragment.requireContext(), R.color.payu_color_0065ff
                        )
                    )
                }
            }
            6 -> {
                if (t as Boolean) {
                    fragment.mobileNumberLabel?.visibility = View.VISIBLE
                    fragment.mobileNumberLayout?.visibility = View.VISIBLE
                } else {
                    fragment.mobileNumberLabel?.visibility = View.GONE
                    fragment.mobileNumberLayout?.visibility = View.GONE
                }
            }
            7 -> {
                // True hides the CVV and expiry row, the inverse of branch 6, where true shows its
                // views.
                if (t as Boolean) {
                    fragment.cvvExpiryLayout?.visibility = View.GONE
                } else {
                    fragment.cvvExpiryLayout?.visibility = View.VISIBLE
                }
            }
            8 -> {
                fragment.mobileNumberLabel?.text = t as String?
            }
            9 -> {
                if (t as Boolean) {
                    fragment.saveCardSwitch?.visibility = View.GONE
                } else {
                    fragment.saveCardSwitch?.visibility = View.VISIBLE
                }
            }
            10 -> {
                // True gives full opacity and enables the pay button; false sets alpha 0.5 and
                // disables it, so its look and clickability change together.
                if (t as Boolean) {
                    fragment.payButton?.alpha = 1f
                    fragment.payButton?.isEnabled = true
                } else {
                    fragment.payButton?.alpha = 0.5f
                    fragment.payButton?.isEnabled = false
                }
            }
            11 -> {
                if (t as Boolean) {
                    // Only true clears the expiry text; false leaves it as it is.
                    fragment.expiryEditText?.text?.clear()
                }
            }
            12 -> {
                // t is a color resource id resolved against the fragment's context; requireContext
                // throws if the fragment is detached.
                fragment.offerText?.setTextColor(
                    ContextCompat.getColor(
                        fragment.requireContext(), t as Int
                    )
                )
            }
            13 -> {
                // The inverted flag drives isEnabled, so true locks card number entry and false
                // unlocks it.
                fragment.cardNumberEditText?.isEnabled = !(t as Boolean)
                if (t as Boolean) {
                    fragment.cardNumberLayout?.setBackgroundResource(DrawableRes.payu_rounded_corner_image_for_edittext)
                    fragment.offerText?.visibility = View.GONE
                    fragment.cardNumberEditText?.alpha = 0.5f
                    fragment.issuerImage?.alpha = 0.5f
                    fragment.cardNumberLabel?.alpha = 0.5f
                    // The number is cleared after dimming, and the false branch never restores it.
                    fragment.cardNumberEditText?.setText(null)
                } else {
                    fragment.cardNumberEditText?.alpha = 1f
                    fragment.cardNumberLabel?.alpha = 1f
                    fragment.issuerImage?.alpha = 1f
                }

            }
            14 -> {
                // Both installment views are disabled when t is true and enabled when false,
                // before their look is adjusted below.
                fragment.selectInstallmentText?.isEnabled = !(t as Boolean)
                fragment.emiInstallmentLayout?.isEnabled = !(t as Boolean)

                if (t as Boolean) {
                    fragment.selectEmiInstallmentText?.alpha = 0.5f
                    fragment.emiInstallmentLayout?.alpha = 0.5f
                    fragment.selectInstallmentText?.alpha = 0.5f
                    // Disabling also resets the label to payu_select_installment and hides the
                    // interest text, so an installment picked earlier is no longer shown.
                    fragment.selectInstallmentText?.text =
                        fragment.context?.getString(StringRes.payu_select_installment)
                    fragment.emiInstallmentLayout?.setBackgroundResource(DrawableRes.payu_rounded_corner_image_for_edittext)
                    fragment.emiInterestText?.visibility = View.GONE
                } else {
                    fragment.selectEmiInstallmentText?.alpha = 1f
                    fragment.emiInstallmentLayout?.alpha = 1f
                    fragment.selectInstallmentText?.alpha = 1f
                    fragment.context?.let {
                        // The color changes only while the label still holds the
                        // payu_select_installment text; a label that branch 21 set to another text
                        // keeps its color.
                        if (fragment.selectInstallmentText?.text?.contains(
                                it.getString(
                                    StringRes.payu_select_installment
                                )
                            ) == true
                        ) {
                            fragment.selectInstallmentText?.setTextColor(
                                ContextCompat.getColor(
                                    fragment.requireContext(), R.color.color_8f9dbd
                                )
                            )
                        }
                    }
                }
            }
            15 -> {
                if (t as Boolean) {
                    fragment.mobileVerifyProgress?.visibility = View.VISIBLE
                } else {
                    fragment.mobileVerifyProgress?.visibility = View.GONE
                }
            }
            16 -> {
                // Replaces the fragment's list reference with the emitted list.
                fragment.emiOptions = t as ArrayList<PaymentOption>
            }
            17 -> {
                if(t as Boolean) {
                    fragment.emiTenuresLayout?.visibility = View.VISIBLE
                }else{
                    fragment.emiTenuresLayout?.visibility = View.GONE
                }
            }
            18 ->{
                fragment.cardNumberLabel?.text = t as String?
            }
            19 ->{
                val layoutId = t as Int
                val activity = fragment.activity
                // Nothing is shown when the fragment has no activity or its activity is finishing
                // or destroyed.
                if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                    val bottomSheetUI = CardDeleteSheet()
                    val bundle = Bundle()
                    // The layout id reaches CardDeleteSheet only through its arguments, under the
                    // "layoutId" key.
                    bundle.putInt("layoutId", layoutId)
                    bottomSheetUI.arguments = bundle
                    // The sheet is stored before show so branch 20 can dismiss it later; a second
                    // value replaces the reference, after which only the newest sheet can be
                    // dismissed that way.
                    fragment.emiWidget = bottomSheetUI
                    bottomSheetUI.show(activity.supportFragmentManager,fragment.emiWidget?.tag)
                    // The listener is attached after show and points back to the fragment.
                    fragment.emiWidget?.listener = fragment
                }
            }
            20 ->{
                if(t as Boolean) {
                    // The sheet is dismissed only when t is true and branch 19 stored one; false
                    // does nothing.
                    fragment.emiWidget?.dismiss()
                }
            }
            21 ->{
                fragment.selectInstallmentText?.text = t as String?
            }
            22 -> {
            if(t as Boolean) {
                fragment.emiInterestText?.visibility = View.VISIBLE
            }else{
                fragment.emiInterestText?.visibility = View.GONE
            }
            }
            23 ->{
                fragment.emiInterestText?.text = t as String?
            }
            24 ->{
                if(t as Boolean) {
                    // True highlights the installment field with
                    // payu_rounded_corner_image_for_edittext_highlighted and payu_color_0d1b2e
                    // text. False changes nothing, leaving any reset to branch 14.
                    fragment.emiInstallmentLayout?.setBackgroundResource(DrawableRes.payu_rounded_corner_image_for_edittext_highlighted)
                    fragment.context?.let {
                            fragment.selectInstallmentText?.setTextColor(
                                ContextCompat.getColor(
                                    fragment.requireContext(), R.color.payu_color_0d1b2e
                                )
                            )
                    }
                }

            }
            25 ->{
                // A null Double is accepted here and stored as it is.
                fragment.amountValue = t as Double?
            }
            else -> {
                // Only true hides the keyboard, and the same activity checks as in branch 19
                // apply.
                if (t as Boolean) {
                    val activity: Activity? = fragment.activity
                    if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                        val inputManager =
                            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        // If no view currently has focus, create a new one, just so we can grab a window token from it
                        val currentFocusedView = activity.currentFocus ?: View(activity)
                        // Flag 0 asks for no special hide behavior.
                        inputManager.hideSoftInputFromWindow(currentFocusedView.windowToken, 0)
                    }
                }
            }
        }
    }
}
