/*
 * Handles the two search buttons of the net banking screen, choosing the action by index. Each tap
 * logs an event through NetBankingFragment.trackEvent and then passes new values to
 * NetBankingViewModel fields.
 */
package com.payu.ui.view.fragments;

import android.view.View;

import com.payu.ui.viewmodel.NetBankingViewModel;

public final class ClickHandler implements View.OnClickListener {
    // 0 clears the search, any other value opens it.
    public final int index;
    public final NetBankingFragment fragment;

    public ClickHandler(NetBankingFragment netBankingFragment, int i) {
        this.index = i;
        this.fragment = netBankingFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        if (i != 0) {
            // The event is logged before the view model check, so it is recorded even when no view
            // model exists.
            NetBankingFragment.trackEvent(this.fragment, "Search");
            NetBankingViewModel netBankingViewModel = this.fragment.netBankingViewModel;
            if (netBankingViewModel != null) {
                // Opening hides the search icon and close button, shows the search bar, passes -1
                // to selectedPosition and asks for search focus, in that order.
                netBankingViewModel.showSearchIcon.setValue(Boolean.FALSE);
                netBankingViewModel.showCloseSearch.setValue(Boolean.FALSE);
                netBankingViewModel.showSearchBar.setValue(Boolean.TRUE);
                netBankingViewModel.selectedPosition.setValue(-1);
                netBankingViewModel.requestSearchFocus.setValue(Boolean.TRUE);
            }
        } else {
            NetBankingFragment.trackEvent(this.fragment, "Search Cleared");
            NetBankingViewModel netBankingViewModel2 = this.fragment.netBankingViewModel;
            if (netBankingViewModel2 != null) {
                // Clearing empties the query and hides the close button but leaves the search bar
                // as it is.
                netBankingViewModel2.searchQuery.setValue("");
                netBankingViewModel2.isSearchCleared.setValue(Boolean.TRUE);
                netBankingViewModel2.showCloseSearch.setValue(Boolean.FALSE);
            }
        }
    }
}
