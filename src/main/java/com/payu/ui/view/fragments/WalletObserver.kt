/*
 * Applies each emitted LiveData value to one of WalletFragment's views, with the kind given at
 * construction choosing the view and how the value is cast. The fragment creates one instance per
 * LiveData in onCreateView. Values must match the kind: Boolean for 0, 1, 3 and 4, a colour
 * resource Int for 2, String for 5, and a length Int for any other kind, otherwise onChanged
 * throws ClassCastException.
 */
package com.payu.ui.view.fragments

import android.content.Context
import android.text.InputFilter
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

class WalletObserver<T>(val fragment:WalletFragment,val kind:Int):Observer<T> {
    override fun onChanged(t: T) {
        when(kind) {
            0 -> {
                fragment.verifiedIcon?.visibility =
                    if (t as Boolean) View.VISIBLE else View.GONE
            }
            1 -> {
                fragment.verifyNumberText?.visibility =
                    if (t as Boolean) View.VISIBLE else View.GONE
            }
            2 -> {
                val colorRes = t as Int
                fragment.verifiedText?.setTextColor(
                    ContextCompat.getColor(
                        fragment.requireContext(),
                        colorRes
                    )
                )
            }
            3 -> {
                // requireActivity throws if the fragment is detached; the keyboard is left alone
                // while the activity is finishing or destroyed.
                val activity = fragment.requireActivity()
                val editField = fragment.phoneNumberInput
                // true hides the keyboard for the phone field's window, and false forces it shown.
                if (t as Boolean) {
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(editField?.windowToken, 0)
                    }
                }
                else {
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                        imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
                    }
                }

            }
            4 -> {
                fragment.verifiedText?.visibility =
                    if (t as Boolean) View.VISIBLE else View.GONE
            }
            5  -> {
                val value = t as String
                fragment.phoneNumberInput?.setText(value)
                // Puts the cursor after the new text so typing continues at the end.
                fragment.phoneNumberInput?.setSelection(value.length)
            }
            else -> {
                // Replaces all input filters on the field with a single length filter.
                val maxLength = t as Int
                fragment.phoneNumberInput?.filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            }

        }

    }

}
