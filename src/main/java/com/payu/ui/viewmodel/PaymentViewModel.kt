package com.payu.ui.viewmodel

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.os.Parcel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.q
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
    val selectedPaymentOption: PaymentOption
        get() = paymentOption
    val cardSchemeText: String?
        get() = cardScheme.value?.name

    val cardScheme = q<CardScheme?>()
    val cardType = q<CardType?>()
    val cardNumberValidity = q<Boolean>()
    val expiryValidity = q<Boolean>()
    val cvvValidity = q<Boolean>()
    val cardNumberError = q<String?>()
    val expiryError = q<String?>()
    val cvvError = q<String?>()
    val nameOnCardError = q<String?>()
    val isCardNumberHighlighted = q<Boolean>()
    val isExpiryHighlighted = q<Boolean>()
    val isCvvHighlighted = q<Boolean>()
    val cvvMaxLength = q<Int>()
    val showNameOnCard = q<Boolean>()
    val showToolTip = q<Boolean>()
    val dismissToolTip = q<Boolean>()
    val expiryToolTip = q<ToolTipModel>()
    val cvvToolTip = q<ToolTipModel>()
    val isSodexo = q<Boolean>()
    val customNoteText = q<String?>()
    val payButtonText = q(appContext.getString(R.string.payu_pay_now) + " " + AmountFormatter.format(SdkUiInitializer.getApiLayer()?.getPayUPaymentParams()?.amount))
    val cardNumberLabelText = q<String>()
    val showFullCardDetails = q<Boolean>()
    val showSaveCard = q<Boolean>()
    val cardNumberBackground = q<Boolean>()

    // Offers, hints and the issuer's details, which this backend does not give
    val offerAmount = q<Boolean>()
    val chargesAmount = q<Bitmap>()
    val offerVisibility = q<String?>()
    val showCardNumberHint = q<Boolean>()
    val showExpiryHint = q<Boolean>()
    val showCvvHint = q<Boolean>()
    val issuerBitmap = q<Any?>()
    val issuerName = q<Any?>()
    val showIssuerImage = q<Any?>()

    private val digits get() = cardNumber.replace(cardNumberSeparator, "")

    fun validateCardNumber() {
        val number = digits
        val scheme = CardScheme.of(number)
        if (scheme != cardScheme.value) {
            cardScheme.j(scheme)
            cvvMaxLength.j(if (scheme == CardScheme.AMEX) 4 else 3)
            paymentOption.cardBinInfo = (paymentOption.cardBinInfo ?: CardBinInfo()).apply { cardScheme = scheme }
        }
        val lengths = scheme?.lengths ?: intArrayOf(16)
        isCardNumberValid = number.length in lengths && luhn(number) && (isSodexo.value != true || scheme == CardScheme.SODEXO)
        if (isCardNumberValid) {
            cardNumberError.j(null)
            showNameOnCard.j(true)
        }
        updatePayButtonState()
    }

    fun validateExpiry() {
        val parts = expiry.split("/")
        val month = parts[0].toIntOrNull() ?: 0
        val year = parts.getOrNull(1)?.takeIf { it.length == 2 }?.toIntOrNull()
        val now = Calendar.getInstance()
        val thisYear = now.get(Calendar.YEAR) % 100
        isExpiryValid = year != null && month in 1..12 &&
                (year > thisYear || year == thisYear && month >= now.get(Calendar.MONTH) + 1)
        updatePayButtonState()
    }

    fun validateCvv() {
        val length = if (cardScheme.value == CardScheme.AMEX) 4 else 3
        isCvvValid = cvv.length == length && cvv.all { it.isDigit() }
        updatePayButtonState()
    }

    open val isPayable: Boolean
        get() = isCardNumberValid && isExpiryValid && isCvvValid

    /** Recomputes whether the form can pay; subclasses show it on the pay button. */
    open fun updatePayButtonState() {
    }

    fun onCardNumberFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            cardNumberError.j(null)
            isCardNumberHighlighted.j(true)
        } else if (digits.isNotEmpty() && !isCardNumberValid) {
            showCardNumberError()
        }
    }

    fun showCardNumberError() = cardNumberError.j(appContext.getString(R.string.payu_invalid_card_number))

    /** Pays with the card, or shows what is still wrong. */
    open fun makePayment() {
        if (!isPayable) {
            if (!isCardNumberValid) showCardNumberError()
            if (!isExpiryValid) expiryError.j(appContext.getString(R.string.payu_invalid_expiry))
            if (!isCvvValid) cvvError.j(appContext.getString(R.string.payu_cvv_error))
            return
        }
        pay(paymentOption, PaymentState.FULL_CARD_DETAILS)
    }

    /** Pays with a copy of the option that carries what was entered, so each payment has its own. */
    protected fun pay(option: CardOption, state: PaymentState) {
        val parcel = Parcel.obtain()
        option.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val paid = BaseModel.CREATOR.createFromParcel(parcel) as CardOption
        parcel.recycle()
        paid.cardNumber = digits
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

    protected fun emiList(arguments: Map<String, *>): ArrayList<PaymentOption> =
        (arguments["emiList"] as? ArrayList<*>)?.filterIsInstance<PaymentOption>()?.let { ArrayList(it) } ?: ArrayList()

    companion object {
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
