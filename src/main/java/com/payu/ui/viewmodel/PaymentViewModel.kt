/*
 * Holds the card form's raw input and validity flags, and publishes errors, scheme and pay-button
 * text as LiveData. The view writes cardNumber, expiry and cvv, then calls the matching validate
 * method, which sets its flag and calls updatePayButtonState. makePayment reads the three flags
 * through isPayable and either posts errors or hands a filled copy of the card option to the API
 * layer. validateCvv reads the scheme that validateCardNumber stored, so the number must be
 * validated first for an Amex CVV to be held to four digits.
 */
package com.payu.ui.viewmodel

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.os.Parcel
import androidx.lifecycle.ViewModel
import com.payu.base.models.BaseModel
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.PaymentCharges
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.AmountFormatter
import java.util.ArrayList
import java.util.Calendar
import androidx.lifecycle.MutableLiveData

/**
 * The add-card form: it checks the card number (scheme, the scheme's lengths and Luhn check;
 * a Sodexo card alone on the Sodexo form), the expiry (a month from now on) and the CVV (four
 * digits for Amex, else three), and pays with the card through the backend once all of them hold.
 */
open class PaymentViewModel(application: Application, arguments: Map<String, *>) : ViewModel() {
    @JvmField
    val appContext: Context = application

    var cardNumber = ""
    var expiry = ""
    var cvv = ""
    var isCardNumberValid = false
    var isExpiryValid = false
    var isCvvValid = false
    var isNameOnCardValid = false
    var isExpiryFocused = false
    var isCvvFocused = false
    var initiatedFrom = "Cards"
    var bankDown = false
    val bankDownAllowed: Boolean? = false
    val cardNumberSeparator = " "
    val cardOption = CardOption().apply { paymentType = PaymentType.CARD }
    val sodexoCardOption = CardOption().apply { paymentType = PaymentType.SODEXO }

    /** The card being entered: a Sodexo card on the Sodexo screen, else a card. */
    open val paymentOption: CardOption
        get() = if (isSodexo.value == true) sodexoCardOption else cardOption
    /**
     * The same object as paymentOption, so it follows the Sodexo switch too.
     */
    val selectedPaymentOption: PaymentOption
        get() = paymentOption
    val cardSchemeText: String?
        get() = cardScheme.value?.name

    val cardScheme = MutableLiveData<CardScheme?>()
    val cardType = MutableLiveData<CardType?>()
    val cardNumberValidity = MutableLiveData<Boolean>()
    val expiryValidity = MutableLiveData<Boolean>()
    val cvvValidity = MutableLiveData<Boolean>()
    val cardNumberError = MutableLiveData<String?>()
    val expiryError = MutableLiveData<String?>()
    val cvvError = MutableLiveData<String?>()
    val nameOnCardError = MutableLiveData<String?>()
    val isCardNumberHighlighted = MutableLiveData<Boolean>()
    val isExpiryHighlighted = MutableLiveData<Boolean>()
    val isCvvHighlighted = MutableLiveData<Boolean>()
    val cvvMaxLength = MutableLiveData<Int>()
    val showNameOnCard = MutableLiveData<Boolean>()
    val showToolTip = MutableLiveData<Boolean>()
    val dismissToolTip = MutableLiveData<Boolean>()
    val expiryToolTip = MutableLiveData<ToolTipModel>()
    val cvvToolTip = MutableLiveData<ToolTipModel>()
    val isSodexo = MutableLiveData<Boolean>()
    val customNoteText = MutableLiveData<String?>()
    /**
     * Built once at construction from the amount in the payment params; later changes to the
     * amount do not update it.
     */
    val payButtonText = MutableLiveData(appContext.getString(R.string.payu_pay_now) + " " + AmountFormatter.format(SdkUiInitializer.getApiLayer()?.getPayUPaymentParams()?.amount))
    val cardNumberLabelText = MutableLiveData<String>()
    val showFullCardDetails = MutableLiveData<Boolean>()
    val showSaveCard = MutableLiveData<Boolean>()
    val cardNumberBackground = MutableLiveData<Boolean>()

    // Offers, hints and the issuer's details, which this backend does not give
    val offerAmount = MutableLiveData<Boolean>()
    val chargesAmount = MutableLiveData<Bitmap>()
    val offerVisibility = MutableLiveData<String?>()
    val showCardNumberHint = MutableLiveData<Boolean>()
    val showExpiryHint = MutableLiveData<Boolean>()
    val showCvvHint = MutableLiveData<Boolean>()
    val issuerBitmap = MutableLiveData<Any?>()
    val issuerName = MutableLiveData<Any?>()
    val showIssuerImage = MutableLiveData<Any?>()

    /**
     * The number without separator spaces: "4111 1111" gives "41111111".
     */
    private val digits get() = cardNumber.replace(cardNumberSeparator, "")

    fun validateCardNumber() {
        val number = digits
        val scheme = CardScheme.of(number)
        // Scheme-dependent state is rewritten only when the detected scheme changes, so more
        // digits within the same scheme leave the CVV limit and BIN info alone. The BIN info is
        // created if absent and written to whichever option paymentOption returns at that moment.
        if (scheme != cardScheme.value) {
            cardScheme.value = scheme
            cvvMaxLength.value = if (scheme == CardScheme.AMEX) 4 else 3
            paymentOption.cardBinInfo = (paymentOption.cardBinInfo ?: CardBinInfo()).apply { cardScheme = scheme }
        }
        val lengths = scheme?.lengths ?: intArrayOf(16)
        // An unknown scheme is held to 16 digits, and the Sodexo form accepts only a Sodexo
        // scheme. Length is checked first, so a number of the wrong length, such as an empty one,
        // never reaches luhn.
        isCardNumberValid = number.length in lengths && luhn(number) && (isSodexo.value != true || scheme == CardScheme.SODEXO)
        // An invalid number leaves any existing error as it is; the error appears on focus loss or
        // in makePayment.
        if (isCardNumberValid) {
            cardNumberError.value = null
            showNameOnCard.value = true
        }
        updatePayButtonState()
    }

    fun validateExpiry() {
        // Expects "MM/YY": "07/27" gives month 7 and year 27. A missing or non-numeric month
        // becomes 0 and fails the 1..12 range, and a year that is not exactly two digits gives
        // null and fails.
        val parts = expiry.split("/")
        val month = parts[0].toIntOrNull() ?: 0
        val year = parts.getOrNull(1)?.takeIf { it.length == 2 }?.toIntOrNull()
        val now = Calendar.getInstance()
        // Years are compared as two digits. Calendar.MONTH counts from 0, hence the +1, so a card
        // expiring in the current month passes and one from the month before fails.
        val thisYear = now.get(Calendar.YEAR) % 100
        isExpiryValid = year != null && month in 1..12 &&
                (year > thisYear || year == thisYear && month >= now.get(Calendar.MONTH) + 1)
        updatePayButtonState()
    }

    fun validateCvv() {
        // Reads the scheme stored by validateCardNumber; before any number has been validated it
        // is null, so three digits are expected.
        val length = if (cardScheme.value == CardScheme.AMEX) 4 else 3
        isCvvValid = cvv.length == length && cvv.all { it.isDigit() }
        updatePayButtonState()
    }

    open val isPayable: Boolean
        get() = isCardNumberValid && isExpiryValid && isCvvValid

    /** Recomputes whether the form can pay; subclasses show it on the pay button. */
    open fun updatePayButtonState() {
    }

    /**
     * Gaining focus clears the error. Losing it shows the error only for a non-empty invalid
     * number, so an untouched empty field stays quiet.
     */
    fun onCardNumberFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            cardNumberError.value = null
            isCardNumberHighlighted.value = true
        } else if (digits.isNotEmpty() && !isCardNumberValid) {
            showCardNumberError()
        }
    }

    fun showCardNumberError() = cardNumberError.setValue(appContext.getString(R.string.payu_invalid_card_number))

    /** Pays with the card, or shows what is still wrong. */
    open fun makePayment() {
        // Every invalid field gets its error at once, rather than stopping at the first.
        if (!isPayable) {
            if (!isCardNumberValid) showCardNumberError()
            if (!isExpiryValid) expiryError.setValue(appContext.getString(R.string.payu_invalid_expiry))
            if (!isCvvValid) cvvError.setValue(appContext.getString(R.string.payu_cvv_error))
            return
        }
        pay(paymentOption, PaymentState.FULL_CARD_DETAILS)
    }

    /** Pays with a copy of the option that carries what was entered, so each payment has its own. */
    protected fun pay(option: CardOption, state: PaymentState) {
        // Round-trips the option through a Parcel to get a separate CardOption. setDataPosition(0)
        // rewinds before reading, because reading from the write position would find no data.
        val parcel = Parcel.obtain()
        option.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val paid = BaseModel.CREATOR.createFromParcel(parcel) as CardOption
        parcel.recycle()
        paid.cardNumber = digits
        // "07/27" is stored as month "07" and year "2027"; with an empty expiry the copy keeps the
        // expiry fields it was copied with.
        if (expiry.isNotEmpty()) {
            paid.expiryMonth = expiry.substringBefore("/")
            paid.expiryYear = "20" + expiry.substringAfter("/", "")
        }
        paid.cvv = cvv
        val params = SdkUiInitializer.getApiLayer()?.getPayUPaymentParams()
        SdkUiInitializer.getApiLayer()?.makePayment(
            PaymentModel(paid, PaymentFlowState().apply { paymentState = state }),
            PaymentCharges(params?.amount, paid.additionalCharge, paid.gst)
        )
    }

    /**
     * Keeps only PaymentOption elements; a missing or mistyped "emiList" gives an empty list.
     */
    protected fun emiList(arguments: Map<String, *>): ArrayList<PaymentOption> =
        (arguments["emiList"] as? ArrayList<*>)?.filterIsInstance<PaymentOption>()?.let { ArrayList(it) } ?: ArrayList()

    companion object {
        // Works over the digits from the right, doubling every second one and subtracting 9 when
        // the result passes 9. For "59": 9 plus (5·2−9=1) gives 10, which passes. Characters are
        // taken as their offset from '0', so only digits should be passed.
        fun luhn(number: String): Boolean {
            var sum = 0
            number.reversed().forEachIndexed { index, c ->
                var digit = c - '0'
                if (index % 2 == 1) {
                    digit *= 2
                    if (digit > 9) digit -= 9
                }
                sum += digit
            }
            return sum % 10 == 0
        }
    }
}
