package com.payu.ui.view.fragments

/** Keys of a payment option's data. */
object UiConstants {
    /** The bank's code, such as "HDFC". */
    const val BANK_CODE = "bankCode"
}
