package com.payu.ui.view.fragments

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import com.payu.ui.R
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.DialogHelper
import com.payu.ui.viewmodel.PaymentViewModel

// The observers of the add-card screen. Most hand the value to the screen's case of
// ForwardingObserver or FormUpdateObserver; the rest act on the views they are given.

/** Shows the issuer logo of the detected card scheme. */
class UpdatePayButtonObserver(view: View?, f: AddCardFragment) : Observer<Any?> by ForwardingObserver(f, 16)

/** Shows the card payment's progress dialog. */
class OnGoingStatusObserver(activity: Activity?, f: AddCardFragment) : Observer<Any?> by ForwardingObserver(f, 4)

/** Shows the card number's error under a red field. */
class EmiLayoutObserver(view: View?, f: AddCardFragment) : Observer<Any?> by FormUpdateObserver(f, 3)

/** Highlights the card number field. */
class TextColorObserver(view: View?, f: AddCardFragment) : Observer<Any?> by ForwardingObserver(f, 7)

/** Highlights the expiry field. */
class ExpiryErrorTextObserver(view: View?, f: AddCardFragment) : Observer<Any?> by ForwardingObserver(f, 9)

/** Highlights the CVV field. */
class CvvErrorTextObserver(view: View?, f: AddCardFragment) : Observer<Any?> by ForwardingObserver(f, 10)

/** Caps the CVV's length (four digits for Amex). */
class CvvDynamicErrorObserver(view: View?, f: AddCardFragment) : Observer<Any?> by ForwardingObserver(f, 2)

/** Shows the overlay that closes an open tooltip. */
class ToolTipVisibilityObserver(view: View?, f: AddCardFragment) : Observer<Any?> by ForwardingObserver(f, 14)

/** Shows the name-on-card field once the card number holds. */
class NumberOfCardLimitObserver(labelView: View?, f: AddCardFragment) : Observer<Any?> by ForwardingObserver(f, 3)

/** Opens the EMI tenure sheet. */
class EmiTenureLayoutObserver(f: AddCardFragment) : Observer<Any?> by FormUpdateObserver(f, 19)

/** Closes the EMI tenure sheet. */
class EmiTenurePlaceHoldersObserver(f: AddCardFragment) : Observer<Any?> by FormUpdateObserver(f, 20)

/** Shows the picked tenure. */
class EmiTenureAdapterObserver(emiOptions: Any?, f: AddCardFragment) : Observer<Any?> by FormUpdateObserver(f, 21)

/** Shows or hides the plan's interest. */
class EmiTenureSelectCardTypeObserver(emiOptions: Any?, f: AddCardFragment) : Observer<Any?> by FormUpdateObserver(f, 22)

/** Shows the plan's interest. */
class EmiTenureSelectionObserver(emiOptions: Any?, f: AddCardFragment) : Observer<Any?> by FormUpdateObserver(f, 23)

/** Highlights the tenure field once a plan is picked. */
class EmiTenureLabelObserver(f: AddCardFragment) : Observer<Any?> by FormUpdateObserver(f, 24)

/** Hides the keyboard when the tenure field is tapped. */
class EmiTenurePaymentButtonObserver(view: View?, f: AddCardFragment) : Observer<Any?> by FormUpdateObserver(f, -1)

/** Hides the save-card switch on the Sodexo screen. */
class SodexoLayoutObserver(f: AddCardFragment) : Observer<Any?> by FormUpdateObserver(f, 9)

/** Shows the cardless EMI's lender card field in place of the card number. */
class CardNumberVisibilityObserver(view: View?, f: AddCardFragment) : Observer<Any?> by ForwardingObserver(f, 23)

/** Shows the mobile number of a cardless EMI. */
class ParentObserver(view: View?, f: AddCardFragment) : Observer<Any?> by FormUpdateObserver(f, 6)

/** Shows the mobile number's error. */
class ShowDynamicMobileObserver(view: View?, f: AddCardFragment) : Observer<Any?> by ForwardingObserver(f, 12)

/** Sets the mobile number field's background. */
class MobileNumberErrorBackgroundObserver(view: View?, f: AddCardFragment) : Observer<Any?> by ForwardingObserver(f, 13)

/** Enables the pay button of a cardless EMI once it can pay. */
class MobileNumberEditTextStateObserver(view: View?, f: AddCardFragment) : Observer<Any?> by FormUpdateObserver(f, 10)

/** Shows the eligibility check's error. */
class VerifyErrorTextObserver(view: View?, f: AddCardFragment) : Observer<Any?> by ForwardingObserver(f, 21)

/** The card number is complete: the field looks normal again and the expiry takes focus. */
class InstrumentNameObserver(fragment: AddCardFragment, activityScrollView: NestedScrollView?) :
    Observer<Any?> by ForwardingObserver(fragment, -1)

/** Shows the expiry's error (on the tenure label's screen) or the CVV's error. */
class BankNameObserver(view: View?, f: AddCardFragment) :
    Observer<Any?> by (if (view === f.selectEmiInstallmentText) FormUpdateObserver<Any?>(f, 4) else ForwardingObserver<Any?>(f, 8))

/** Shows the view while the value is true. */
class EnableDisableObserver(private val view: View?, f: AddCardFragment) : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        view?.visibility = if (value == true) View.VISIBLE else View.GONE
    }
}

class SaveCardVisibilityObserver(view: View?, f: AddCardFragment) : Observer<Boolean?> by EnableDisableObserver(view, f)
class ExpiryErrorObserver(view: View?, f: AddCardFragment) : Observer<Boolean?> by EnableDisableObserver(view, f)
class CvvErrorObserver(view: View?, f: AddCardFragment) : Observer<Boolean?> by EnableDisableObserver(view, f)
class BinLogoObserver(view: View?, f: AddCardFragment) : Observer<Boolean?> by EnableDisableObserver(view, f)
class MobileNumberAdapterObserver(layout: View?, f: AddCardFragment) : Observer<Boolean?> by EnableDisableObserver(layout, f)

/** Shows the issuer's picture. */
class BankImageObserver(private val imageView: ImageView?, f: AddCardFragment) : Observer<Bitmap?> {
    override fun onChanged(value: Bitmap?) {
        imageView?.setImageBitmap(value)
    }
}

/** Shows a text, or hides the view when there is none. */
class OfferObserver(private val text: TextView?, f: AddCardFragment) : Observer<String?> {
    override fun onChanged(value: String?) {
        text?.text = value
        text?.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}

class BinTypeObserver(view: TextView?, f: AddCardFragment) : Observer<String?> by OfferObserver(view, f)

/** Shows the name's error on its field. */
class NameOnCardErrorObserver(private val nameOnCardEditText: EditText?, f: AddCardFragment) : Observer<String?> {
    override fun onChanged(value: String?) {
        nameOnCardEditText?.error = value
    }
}

/** Shows a field's tooltip. */
class ToolTipCVVObserver(private val tooltipLayout: View) : Observer<ToolTipModel?> {
    override fun onChanged(value: ToolTipModel?) {
        val activity = tooltipLayout.context as? Activity ?: return
        if (value != null) DialogHelper.setToolTipFromModel(activity, tooltipLayout, null, value)
    }
}

/** Writes the pay button's text. */
class ChargeAndTaxUpdateObserver(private val f: AddCardFragment) : Observer<String?> {
    override fun onChanged(value: String?) {
        f.payButton?.text = value
    }
}

/** Writes the card number's label. */
class BajajLabelUpdateObserver(private val label: TextView?, viewModel: PaymentViewModel?) : Observer<String?> {
    override fun onChanged(value: String?) {
        label?.text = value
    }
}

/** Scrolls the checkout to its end (the pay button) once a field holds. */
class AddCardScrollObserver(fragment: AddCardFragment, private val activityScrollView: NestedScrollView?) : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        if (value == true) activityScrollView?.fullScroll(View.FOCUS_DOWN)
    }
}

/** Shows the standing-instruction summary when there is one. */
class SiLayoutVisibilityObserver(
    private val siTitle: TextView?,
    private val siTitleLayout: View?,
    forFullDetails: Boolean = false,
    isCardPayBtnClicked: Boolean = false
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val text = value as? String
        siTitle?.text = text
        siTitleLayout?.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}

/** On an EMI plan's screen, the form shows the tenure field and its footer in place of the save-card switch. */
class EMIFragmentLayoutUpdateObserver(
    private val addNewCardTitle: TextView?,
    private val consentText: View?,
    private val offerText: View?
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        addNewCardTitle?.setText(R.string.payu_enter_card_details)
        consentText?.visibility = View.GONE
        offerText?.visibility = View.GONE
    }
}

/**
 * Lays the form out for an EMI plan: the tenure field and its footer show and the save-card switch
 * goes; without the full card details (forFullDetails false, value false) the expiry and CVV go too
 * and the mobile number's label shows.
 */
class SaveCardFragmentLayoutUpdateObserver(
    siTitle: TextView? = null,
    siTitleLayout: View? = null,
    cardNumberEditText: EditText? = null,
    bajajCardNumberEditText: EditText? = null,
    expiryEditText: EditText? = null,
    cvvEditText: EditText? = null,
    consentText: TextView? = null,
    nameOnCardEditText: EditText? = null,
    expiryErrorText: TextView? = null,
    cvvErrorText: TextView? = null,
    nameOnCardLayout: View? = null,
    private val emiTenuresLayout: View? = null,
    private val emiFooterLayout: View? = null,
    payButton: View? = null,
    private val switchSaveCard: View? = null,
    addNewCardTitle: TextView? = null,
    cardNumberLabel: TextView? = null,
    private val mobileNumberLabel: View? = null,
    activityScrollView: NestedScrollView? = null,
    context: Context? = null,
    transparentOverlay: View? = null,
    addNewCardLayout: View? = null,
    offerText: TextView? = null,
    private val cvvLayout: View? = null,
    private val expiryLayout: View? = null,
    private val forFullDetails: Boolean
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        if (value == null) return
        emiTenuresLayout?.visibility = View.VISIBLE
        emiFooterLayout?.visibility = View.VISIBLE
        switchSaveCard?.visibility = View.GONE
        if (!forFullDetails && value == false) {
            cvvLayout?.visibility = View.GONE
            expiryLayout?.visibility = View.GONE
            mobileNumberLabel?.visibility = View.VISIBLE
        }
    }
}

/** Whether the snackbar is shown. */
fun Snackbar.setValue() = isShown

/** Dismisses the snackbar. */
fun Snackbar.b(event: Int) = dismiss()
