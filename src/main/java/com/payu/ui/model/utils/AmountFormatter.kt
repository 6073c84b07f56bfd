package com.payu.ui.model.utils

import java.util.Locale

/**
 * Amounts as the checkout shows them: rupees with two decimals.
 */
object AmountFormatter {
    fun format(amount: String?): String =
        "₹" + String.format(Locale.ENGLISH, "%.2f", amount?.toDoubleOrNull() ?: 0.0)
}
