package com.payu.ui.view.fragments

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.payu.ui.ColorRes

/**
 * Observer for [BottomSheetFragment] that responds to changes in LiveData.
 *
 * This class updates the UI in the bottom sheet based on different observed values,
 * such as updating texts, enabling or disabling buttons, showing error messages,
 * setting images or opening the picker sheets under their tags.
 *
 * @property fragment The fragment instance whose UI will be updated.
 * @property kind An integer representing the type of UI update to perform.
 */
class BottomSheetObserver<T>(val fragment: BottomSheetFragment, val kind: Int) : Observer<T> {

    /**
     * Called when the observed LiveData value is changed.
     *
     * Depending on the [kind], this method updates specific UI components in the bottom sheet.
     *
     * @param value The new value emitted by the LiveData.
     */
    override fun onChanged(value: T) {
        when (kind) {

            // 0: Open the account type sheet with the given layout
            0 -> {
                BottomSheetFragment.showBottomSheet(fragment, value as Int, "AccountType_Bottom_Sheet_Tag")
            }

            // 1: Enable or disable the confirm button
            1 -> {
                val isValid = value as Boolean
                if (isValid) {
                    fragment.payButton?.apply {
                        alpha = 1f
                        isEnabled = true
                    }
                } else {
                    fragment.payButton?.apply {
                        alpha = 0.5f
                        isEnabled = false
                    }
                }
            }

            // 2: Invoke the bottom sheet dialog's action when true
            2 -> {
                if (value as Boolean) {
                    fragment.bottomSheet?.dismiss()
                }
            }

            // 3: Show the message in the error color, or hide it when null
            3 -> {
                (value as String?)?.let {
                    fragment.ifscErrorText?.text = it
                    fragment.ifscErrorText?.setTextColor(
                        ContextCompat.getColor(
                            fragment.context!!,
                            ColorRes.payu_color_de350b
                        )
                    )
                    fragment.ifscErrorText?.visibility = View.VISIBLE
                } ?: run {
                    fragment.ifscErrorText?.visibility = View.GONE
                }
            }

            // 4: Show the message in the info color
            4 -> {
                (value as String?)?.let {
                    fragment.ifscErrorText?.text = it
                    fragment.ifscErrorText?.setTextColor(
                        ContextCompat.getColor(
                            fragment.context!!,
                            ColorRes.payu_color_0065ff
                        )
                    )
                    fragment.ifscErrorText?.visibility = View.VISIBLE
                } ?: run {
                    fragment.ifscErrorText?.visibility = View.GONE
                }
            }

            // 5: Update the info text
            5 -> {
                (value as String?).let {
                    fragment.accountNumberLabel?.text = it
                }
            }

            // 6: Show the helper text when not empty
            6 -> {
                (value as String?)?.let {
                    if (it.isNotEmpty()) {
                        fragment.siSummaryLayout?.visibility = View.VISIBLE
                        fragment.siSummaryTitle?.text = it
                    }
                }
            }

            // 7: Set the input field text
            7 -> {
                (value as String?).let {
                    fragment.verificationModeInput?.setText(it)
                }
            }

            // 8: Set the code image bitmap
            8 -> {
                (value as Bitmap?).let {
                    fragment.bankImage?.setImageBitmap(it)
                }
            }

            // 9: Show or hide the content layout
            9 -> {
                (value as Boolean).let {
                    if (it) {
                        fragment.verificationModeContainer?.visibility = View.VISIBLE
                    } else {
                        fragment.verificationModeContainer?.visibility = View.GONE
                    }
                }
            }

            // 10: Show or hide the soft keyboard
            10 -> {
                (value as Boolean).let {
                    val activity = fragment.activity!!
                    if (it) {
                        if (activity.isFinishing || activity.isDestroyed) {
                            return@let
                        }
                        val imm =
                            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                        if (imm != null) {
                            imm.toggleSoftInput(
                                InputMethodManager.SHOW_FORCED,
                                InputMethodManager.HIDE_IMPLICIT_ONLY
                            )
                        }
                    } else {
                        if (activity.isFinishing || activity.isDestroyed) {
                            return@let
                        }
                        val imm =
                            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                        imm.hideSoftInputFromWindow((activity.currentFocus ?: View(activity)).windowToken, 0)
                    }
                }
            }

            // 11: Set the background resource of the background layout
            11 -> {
                (value as Int?).let {
                    fragment.accountNumberLayout?.setBackgroundResource(it!!)
                }
            }

            // default: Open the verification mode sheet with the given layout
            else -> {
                BottomSheetFragment.showBottomSheet(fragment, value as Int, "VerificationMode_Bottom_Sheet_Tag")
            }
        }
    }
}
