/*
 * Decides what happens to the net banking search when its field loses focus: non-empty text keeps
 * the search active, while empty text closes it.
 */
package com.payu.ui.view.fragments;

import android.view.View;
import android.widget.EditText;

import com.payu.ui.viewmodel.NetBankingViewModel;

public final class FocusListener implements View.OnFocusChangeListener {
    public final NetBankingFragment fragment;

    public FocusListener(NetBankingFragment netBankingFragment) {
        this.fragment = netBankingFragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus is ignored.
        if (!hasFocus) {
            NetBankingFragment netBankingFragment = this.fragment;
            NetBankingViewModel netBankingViewModel = netBankingFragment.netBankingViewModel;
            if (netBankingViewModel != null) {
                EditText editText = netBankingFragment.searchEditText;
                // A null searchEditText becomes "null" with length 4 through String.valueOf, so it
                // counts as non-empty and keeps the search active.
                if (String.valueOf(editText != null ? editText.getText() : null).length() > 0) {
                    netBankingViewModel.isSearchActive.setValue(Boolean.TRUE);
                } else {
                    netBankingViewModel.closeSearch();
                }
            }
        }
    }
}
