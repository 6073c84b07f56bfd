/*
 * Applies values of NetBankingViewModel to the views of NetBankingFragment and forwards search
 * text back to the view model. The index picks the branch in onChanged. Indexes 0 and 4 drive the all
 * banks label, 1 filters an adapter, 3 realigns the search icon and 5 requests focus. Every other
 * index toggles the add-new header. The query listener methods forward the query string to
 * onSearchQueryChanged.
 */
package com.payu.ui.view.fragments;

import android.content.Context;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.payu.ui.StringRes;
import com.payu.ui.model.adapters.AllBanksAdapter;
import com.payu.ui.model.adapters.BankOptionsAdapter;
import com.payu.ui.viewmodel.NetBankingViewModel;
import androidx.lifecycle.Observer;
import android.view.View;

public final class IndexedListener<T> implements Observer, SearchView.OnQueryTextListener {
    // Selects which observed value of the net banking screen this instance handles.
    public final int index;
    /**
     * Fragment whose fields are read on each call, so views and adapters set up later are still
     * used.
     */
    public final NetBankingFragment fragment;

    public IndexedListener(NetBankingFragment netBankingFragment, int i) {
        this.index = i;
        this.fragment = netBankingFragment;
    }

    @Override
    public final boolean onQueryTextChange(String str) {
        NetBankingViewModel netBankingViewModel = this.fragment.netBankingViewModel;
        if (netBankingViewModel == null) {
            return false;
        }
        netBankingViewModel.onSearchQueryChanged(str);
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String str) {
        NetBankingViewModel netBankingViewModel = this.fragment.netBankingViewModel;
        if (netBankingViewModel == null) {
            return false;
        }
        netBankingViewModel.onSearchQueryChanged(str);
        return false;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.index;
        // Index 0 expects a Boolean: true shows the all banks label and false removes it from
        // layout.
        if (i == 0) {
            Boolean isVisible = (Boolean) obj;
            if (isVisible.booleanValue()) {
                TextView textView = this.fragment.allBanksLabel;
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            }
            TextView textView2 = this.fragment.allBanksLabel;
            if (textView2 != null) {
                textView2.setVisibility(View.GONE);
            }
        } else if (i == 1) {
            // Index 1 filters the saved options adapter when it exists and otherwise the all banks
            // adapter, never both. A new filter object is created for every query.
            String str = (String) obj;
            NetBankingFragment netBankingFragment = this.fragment;
            BankOptionsAdapter bankOptionsAdapter = netBankingFragment.savedOptionsAdapter;
            if (bankOptionsAdapter != null) {
                new BankOptionsAdapter.SearchFilter(bankOptionsAdapter).filter(str);
            } else {
                AllBanksAdapter allBanksAdapter = netBankingFragment.allBanksAdapter;
                if (allBanksAdapter != null) {
                    new AllBanksAdapter.SearchFilter(allBanksAdapter).filter(str);
                }
            }
        } else if (i != 3) {
            if (i == 4) {
                String labelText = (String) obj;
                TextView textView3 = this.fragment.allBanksLabel;
                if (textView3 != null) {
                    textView3.setText(labelText);
                }
            } else if (i != 5) {
                // Unboxing throws NullPointerException if the observed Boolean is null.
                Boolean showHeader = (Boolean) obj;
                if (showHeader.booleanValue()) {
                    RelativeLayout relativeLayout = this.fragment.addNewCardHeader;
                    if (relativeLayout != null) {
                        relativeLayout.setVisibility(View.VISIBLE);
                    }
                    TextView textView4 = this.fragment.savedOptionLabel;
                    if (textView4 != null) {
                        Context context = this.fragment.getContext();
                        // With no context both labels get null text, which leaves them empty.
                        textView4.setText(context != null ? context.getString(StringRes.payu_pay_by_upi_id) : null);
                    }
                    TextView textView5 = this.fragment.savedOptionDetails;
                    if (textView5 != null) {
                        Context context2 = this.fragment.getContext();
                        textView5.setText(context2 != null ? context2.getString(StringRes.payu_or_phone_number) : null);
                    }
                    // The details text is filled first and then hidden, so it is ready if
                    // something shows it later.
                    TextView textView6 = this.fragment.savedOptionDetails;
                    if (textView6 != null) {
                        textView6.setVisibility(View.GONE);
                    }
                } else {
                    RelativeLayout relativeLayout2 = this.fragment.addNewCardHeader;
                    if (relativeLayout2 != null) {
                        relativeLayout2.setVisibility(View.GONE);
                    }
                }
            } else {
                Boolean requestFocus = (Boolean) obj;
                // A false value does nothing; focus is never cleared here.
                if (requestFocus.booleanValue()) {
                    EditText editText = this.fragment.searchEditText;
                    if (editText != null) {
                        editText.requestFocus();
                    }
                }
            }
        } else {
            // The observed value is not read in this branch.
            this.fragment.adjustSearchIconMargin();
        }
    }
}
