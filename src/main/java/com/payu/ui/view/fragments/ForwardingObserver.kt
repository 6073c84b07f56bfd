/*
 * Drives the add-card screen from observed values. Each ForwardingObserver is bound to one
 * AddCardFragment and one fixed case number, and each value its androidx Observer source emits is
 * cast to the type that case expects and applied to the fragment's views. The state it touches is
 * the fragment's view fields, its cardViewModel and activityViewModel, and the shared
 * DialogHelper.progressDialog; the observer keeps nothing itself. The casts are unchecked, so the
 * source for a case must emit the matching type (Boolean, Int, String, Double, Bitmap,
 * ToolTipModel or CardScheme), or onChanged throws. Views must be inflated before values arrive,
 * since several cases dereference them with !!.
 */
package com.payu.ui.view.fragments

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.text.InputFilter
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.payu.base.models.CardScheme
import com.payu.base.models.ImageParam
import com.payu.ui.ColorRes
import com.payu.ui.DrawableRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringRes
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.DialogHelper
import com.payu.ui.model.utils.KeyboardLayoutListener
import kotlin.jvm.internal.Ref

/**
 * Observer that forwards data changes to the [AddCardFragment] based on a specific case identifier.
 *
 * @param T The type of data value being observed.
 * @param fragment The [AddCardFragment] to which the forwarded data will be sent.
 * @param caseToForward An integer selecting which UI update the observed value drives.
 */
class ForwardingObserver<T> (val fragment: AddCardFragment, val caseToForward: Int) : Observer<T?> {
    /**
     * Called when the data changes. This implementation acts as a dispatcher, containing a large
     * [when] statement that forwards the data to the associated [fragment] based on [caseToForward].
     *
     * @param data The new data value, potentially null.
     */

    override fun onChanged(data: T?) {
        // The case number is fixed at construction, so one observer only ever runs one branch. Any
        // number outside 0–26 falls through to else, which also expects a Boolean.
        when (caseToForward) {
            // False does nothing, and null fails the Boolean cast. When the activity is still
            // alive, the keyboard is hidden using the focused view's window token, and a new View
            // stands in when nothing has focus.
            0 -> if (data as Boolean) {
                // Handle hide keyboard
                fragment.run {
                    val currentActivity: Activity? = activity
                    if (currentActivity != null && !currentActivity.isFinishing && !currentActivity.isDestroyed) {
                        val imm = currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        val focusedView = currentActivity.currentFocus ?: View(currentActivity)
                        imm.hideSoftInputFromWindow(focusedView.windowToken, 0)
                    }
                    // This runs on every true value, even when the activity is finishing or gone,
                    // and it needs cvvEditText to be non-null.
                    cvvEditText!!.clearFocus()
                }
            }

            // Only true moves focus. The CVV view must exist because it is dereferenced with !!.
            1 -> if (data as Boolean) {
                // Request focus on the CVV field
                fragment.cvvEditText!!.requestFocus()
            }


            2 -> {
                fragment.run {
                    // This replaces every existing filter on the CVV field with one length cap.
                    // For example, an emitted 4 limits new input to four characters. Text already
                    // longer than the cap is not trimmed here, unlike case 22.
                    cvvEditText?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter((data as Int)))
                }
            }

            // True makes the name-on-card layout visible and fades it from alpha 0 to 1 over
            // focusDelayMillis. False fades it from 1 to 0 only when it is visible and
            // cardSaveEnabled is false. In that case CollapseAnimationListener, given the
            // fragment, receives the animation callbacks.
            3 -> if (data as Boolean) {
                // Fade the name-on-card layout in or out
                fragment.nameOnCardLayout?.visibility = View.VISIBLE
                val animation: Animation = AlphaAnimation(0.0f, 1.0f)
                animation.interpolator = DecelerateInterpolator()
                animation.duration = fragment.focusDelayMillis.toLong()
                fragment.nameOnCardLayout?.animation = animation
            } else if (fragment.nameOnCardLayout?.visibility == View.VISIBLE && !fragment.cardSaveEnabled) {
                // The flag is set before the fade, so a repeated false that arrives during the
                // fade fails the !cardSaveEnabled test and does not start a second fade-out.
                fragment.cardSaveEnabled = true
                val animation: Animation = AlphaAnimation(1.0f, 0.0f)
                animation.interpolator = AccelerateInterpolator()
                animation.duration = fragment.focusDelayMillis.toLong()
                fragment.nameOnCardLayout?.animation = animation
                animation.setAnimationListener(CollapseAnimationListener(fragment))
            }

            4 -> //Handle show or hide progress bar
                if (data as Boolean) {
                    // One ProgressDialog is shared through DialogHelper.progressDialog, and it is
                    // built only when the fragment has a context. A second true shows the stored
                    // dialog instead of building another. The dialog cannot be cancelled, so only
                    // a later false dismisses it.
                    fragment.context?.let {
                        val dialog = DialogHelper.progressDialog
                        if (dialog == null) {
                            ProgressDialog(it).apply {
                                setMessage(it.getString(StringRes.payu_please_wait))
                                DialogHelper.progressDialog = this
                                setCancelable(false)
                                show()
                            }
                        } else {
                            dialog.show()
                        }
                    }
                } else {
                    // The shared dialog is dismissed and cleared only if it is showing. A stored
                    // dialog that is not showing stays in DialogHelper, and the next true shows it
                    // again.
                    DialogHelper.progressDialog?.run {
                        if (isShowing) {
                            dismiss()
                            DialogHelper.progressDialog = null
                        }
                    }
                }


            // A null value is ignored. Otherwise the flag is copied to cardViewModel.bankDown.
            // When both it and bankDownAllowed are true, the card-number box turns red and
            // offerText shows the bank-down message in payu_color_de350b. A false value only
            // records the flag and does not undo an earlier red state. A true value needs
            // cardViewModel set, because bankDownAllowed is unwrapped with !!.
            5 -> {
                (data as Boolean?)?.let{
                    fragment.run {
                        cardViewModel?.bankDown = it
                        val bankDowneAllowed =cardViewModel?.bankDownAllowed
                        if(it && bankDowneAllowed!!){
                            cardNumberLayout?.setBackgroundResource(DrawableRes.payu_rounded_corner_image_red)
                            offerText?.text = fragment.resources.getString(StringRes.payu_bankdown)
                            offerText?.visibility = View.VISIBLE
                            offerText?.setTextColor(ContextCompat.getColor(context!!, ColorRes.payu_color_de350b))
                        }
                    }
                }

            }

            // Null and empty strings leave the summary title as it was. This branch only shows the
            // title and never hides it.
            6 -> if (!(data as String?).isNullOrEmpty()) {
                fragment.siSummaryTitleLayout?.visibility = View.VISIBLE
                fragment.siSummaryTitle?.text = data
            }

            // Only true changes the card-number background. Reset to the normal drawable happens
            // in the else branch.
            7 -> // Set highlighted background drawable.
                if (data as Boolean) {
                    fragment.cardNumberLayout?.setBackgroundResource(DrawableRes.payu_rounded_corner_image_for_edittext_highlighted)
                }

            // Null means no expiry error: the normal background is shown and the error text is
            // hidden. Any non-null value, even an empty string, shows the red background and that
            // value as the error text.
            8 -> //Set normal background drawable, or red one with the error text.
                if (data == null) {
                    fragment.expiryLayout?.setBackgroundResource(DrawableRes.payu_rounded_corner_image_for_edittext)
                    fragment.expiryErrorText?.visibility = View.GONE
                } else {
                    fragment.expiryLayout?.setBackgroundResource(DrawableRes.payu_rounded_corner_image_red)
                    fragment.expiryErrorText?.visibility = View.VISIBLE
                    fragment.expiryErrorText?.text = data as String?
                }

            // True highlights the expiry box and hides its error text. False does nothing.
            9 -> //Set highlighted background drawable.
                if (data as Boolean) {
                    fragment.expiryLayout?.setBackgroundResource(DrawableRes.payu_rounded_corner_image_for_edittext_highlighted)
                    fragment.expiryErrorText?.visibility = View.GONE
                }

            // This is the same as case 9, but for the CVV box and its error text.
            10 ->
                //Set highlighted background drawable.
                if (data as Boolean) {
                    fragment.cvvLayout?.setBackgroundResource(DrawableRes.payu_rounded_corner_image_for_edittext_highlighted)
                    fragment.cvvErrorText?.visibility = View.GONE
                }

            // Passes the fragment's amountValue and the emitted Double, which may be null, to
            // updateAmount. Nothing happens when activityViewModel is null.
            11 ->
                fragment.activityViewModel?.updateAmount(fragment.amountValue, data as Double?)

            // Null hides the mobile number error. Any non-null value, including an empty string,
            // is shown as the error text.
            12 -> if (data == null) {
                fragment.mobileNumberError?.visibility = View.GONE
            } else {
                fragment.mobileNumberError?.visibility = View.VISIBLE
                fragment.mobileNumberError?.text = data as String?
            }

            // The emitted Int is used directly as a drawable resource id, so the source must emit
            // a resource id rather than a flag.
            13 ->  //Set the given background drawable.
                fragment.mobileNumberLayout?.setBackgroundResource((data as Int))

            // True registers a KeyboardLayoutListener on the add-card layout's view tree, shows
            // the transparent overlay, and sets touch listeners on both scroll views. False undoes
            // each of these steps in turn.
            14 -> if (data as Boolean == true) {
                val mainView = fragment.addCardLayout
                val mask = fragment.transparentOverlay
                val vto = mainView?.viewTreeObserver
                // The ref is handed to KeyboardLayoutListener, and whatever it holds once the
                // constructor returns (possibly still null) is stored as fragment.layoutListener.
                // This stored value is what the false branch later removes.
                val listenerRef = Ref.ObjectRef<ViewTreeObserver.OnGlobalLayoutListener?>()
                listenerRef.element = null
                if (vto != null) {
                    vto.addOnGlobalLayoutListener(KeyboardLayoutListener(listenerRef, mainView, mask))
                }
                fragment.layoutListener = listenerRef.element
                fragment.transparentOverlay?.visibility = View.VISIBLE
                // The add-card scroll view gets ConsumeTouchListener and the activity scroll view
                // gets TouchBlocker. Both are reset to null by a false value.
                fragment.addCardScrollView?.setOnTouchListener(ConsumeTouchListener.INSTANCE)
                fragment.activityScrollView?.setOnTouchListener(TouchBlocker.INSTANCE)
            } else {
                val layoutListener = fragment.layoutListener
                val addCardLayout = fragment.addCardLayout
                if (layoutListener != null && addCardLayout != null) {
                    // Removal happens only when both the stored listener and the layout are
                    // non-null, and it uses the layout's current ViewTreeObserver.
                    addCardLayout.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
                }
                fragment.transparentOverlay?.visibility = View.GONE
                fragment.addCardScrollView?.setOnTouchListener(null)
                fragment.activityScrollView?.setOnTouchListener(null)
            }

            // A null model does nothing. The activity is unwrapped with !! before the alive check,
            // so the fragment must be attached when a model arrives. The tooltip shows the model's
            // title and message, anchored on expiryTooltipIcon.
            15 -> {
                val toolTipModel = data as ToolTipModel?
                if (toolTipModel != null) {
                    val activity: Activity = fragment.activity!!
                    val anchorView = fragment.expiryTooltipIcon
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        DialogHelper.setToolTip(
                            activity,
                            anchorView,
                                null,
                            DialogHelper.buildToolTipData(
                                toolTipModel.title,
                                toolTipModel.message,
                                    activity,
                                false,
                                null
                            )
                        )
                    }
                }
            }

            // A detected scheme is written into the selected option's cardBinInfo, if present. An
            // image is then requested for that option with payu_cards_placeholder in the
            // ImageParam, and the request also gets an object built from this observer. A null
            // scheme sets the placeholder on issuerImage directly.
            16 -> {
                val found = data as CardScheme?
                if (found != null) {
                    fragment.cardViewModel?.selectedPaymentOption?.cardBinInfo?.let {
                         it.cardScheme = found
                    }
                    val drawableRequestModel = ImageParam(fragment.cardViewModel?.selectedPaymentOption, true,
                        DrawableRes.payu_cards_placeholder)
                    SdkUiInitializer.apiLayer?.getImageForPaymentOption(drawableRequestModel, IssuerImageListener(this))
                } else {
                    fragment.issuerImage?.setImageResource(DrawableRes.payu_cards_placeholder)
                }
            }

            // Unlike case 15, the activity and cvvTooltipIcon are passed along with the whole
            // model, with no attachment or alive check here.
            17 -> {
                val toolTipModel = data as ToolTipModel?
                if (toolTipModel != null) {
                    DialogHelper.setToolTipFromModel(
                        fragment.activity,
                        fragment.cvvTooltipIcon,
                            null,
                        toolTipModel
                    )
                }
            }

            // Null and empty titles leave the current title unchanged.
            18 -> if (!(data as String?).isNullOrEmpty()) {
                fragment.addNewCardTitle?.text = data
            }

            // True clears the EMI tenure selection by setting selectedPosition to -1.
            19 ->  if (data as Boolean) { fragment.emiTenureAdapter?.selectedPosition = -1 }

            // True moves focus to the Bajaj card-number field through the fragment's
            // afterOnCreateViewUI.
            20 -> if (data as Boolean) {
                fragment.afterOnCreateViewUI(fragment.bajajCardNumberEditText)
            }

            // Unlike cases 8 and 12, an empty string hides the error here just as null does.
            21 -> {
                if ((data as String?).isNullOrEmpty()) {
                    fragment.verifyErrorLayout?.visibility = View.GONE
                } else {
                    fragment.verifyErrorLayout?.visibility = View.VISIBLE
                    fragment.verifyErrorText?.text = data as String?
                }
            }

            // The cap replaces every filter on the field. When the cap is positive and the current
            // text is at least that long, the text is cut to its first cap characters and the
            // cursor is placed at the end. For example, a cap of 16 with 19 digits typed keeps 16
            // and selects position 16. A cap of 0 or less skips trimming, and a positive cap needs
            // the field to exist because of the !!.
            22 -> {
                fragment.cardNumberEditText?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter((data as Int)))
                if ((data as Int) > 0) {
                    if (fragment.cardNumberEditText?.text?.length!! >= (data as Int)) {
                        val cardNumber = fragment.cardNumberEditText?.text?.toString()
                        fragment.cardNumberEditText?.setText(cardNumber?.substring(0, (data as Int)))
                        fragment.cardNumberEditText?.setSelection((data as Int));
                    }
                }
            }

            // True shows the Bajaj field and hides the regular card-number field and issuerImage.
            // False swaps the two fields back, but issuerImage stays hidden.
            23 -> if (data as Boolean) {
                fragment.run {
                    bajajCardNumberEditText?.visibility = View.VISIBLE
                    cardNumberEditText?.visibility = View.GONE
                    issuerImage?.visibility = View.GONE
                }
            } else {
                fragment.run {
                    bajajCardNumberEditText?.visibility = View.GONE
                    cardNumberEditText?.visibility = View.VISIBLE
                }
            }

            24 -> {
                // A null Bitmap clears the EMI icon.
                fragment.emiIcon?.setImageBitmap(data as Bitmap?)
            }

            25 -> {
                fragment.footerEmiNameText?.text = data as String?
            }
            26 -> {
                if (data as Boolean) {
                    fragment.emiFooterLayout?.visibility = View.VISIBLE
                } else fragment.emiFooterLayout?.visibility = View.GONE
            }

            else -> if (data as Boolean) {
                //Set normal background drawable.
                fragment.cardNumberLayout?.setBackgroundResource(DrawableRes.payu_rounded_corner_image_for_edittext)
                // Any case number not listed above reaches this branch. True resets the
                // card-number box to its normal background and moves focus to the expiry field,
                // which must exist because of the !!.
                fragment.expiryEditText!!.requestFocus()
            }
        }
    }
}
