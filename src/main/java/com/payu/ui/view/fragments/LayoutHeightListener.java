/*
 * Reacts to global layout passes of the payment details screen by sending a layout height to the
 * fragment's SavedCardsViewModel. The expanded or collapsed height cached in DialogHelper is used
 * when it is positive; otherwise the transparent overlay's measured height is used. Each pass also
 * stores this listener on the fragment and subscribes a FragmentStateObserver with code 11 to the
 * view model's layout state.
 */
package com.payu.ui.view.fragments;

import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.lifecycle.LiveData;

import com.payu.ui.model.utils.DialogHelper;
import com.payu.ui.viewmodel.SavedCardsViewModel;

public final class LayoutHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * The fragment whose view model, overlay and listener field this callback reads and writes.
     */
    public final PaymentDetailsFragment fragment;

    public LayoutHeightListener(PaymentDetailsFragment paymentDetailsFragment) {
        this.fragment = paymentDetailsFragment;
    }

    @Override
    public void onGlobalLayout() {
        // A null context means the fragment is not attached, so the pass does nothing.
        Context context = this.fragment.getContext();
        if (context == null) {
            return;
        }
        PaymentDetailsFragment f_fragment = this.fragment;
        // Keeps a reference on the fragment so the fragment can reach the listener it registered.
        f_fragment.globalLayoutListener = this;
        // A null expanded value counts as collapsed, because only Boolean.TRUE selects the
        // expanded height.
        if (f_fragment.savedCardsViewModel != null && Boolean.TRUE.equals(f_fragment.savedCardsViewModel.isViewMoreExpanded().getValue())) {
            int expandedLayoutHeight = DialogHelper.expandedLayoutHeight;
            // A cached height of zero or less means none was recorded, so the overlay's measured
            // height is used instead.
            if (expandedLayoutHeight > 0) {
                if (f_fragment.savedCardsViewModel != null) {
                    f_fragment.savedCardsViewModel.updateLayoutHeight(expandedLayoutHeight);
                }
            } else if (f_fragment.savedCardsViewModel != null) {
                SavedCardsViewModel viewModel = f_fragment.savedCardsViewModel;
                RelativeLayout relativeLayout = f_fragment.transparentOverlay;
                // Sends null when the overlay view is absent.
                viewModel.updateLayoutHeight(relativeLayout != null ? relativeLayout.getMeasuredHeight() : null);
            }
        } else {
            int collapsedLayoutHeight = DialogHelper.collapsedLayoutHeight;
            if (collapsedLayoutHeight > 0) {
                if (f_fragment.savedCardsViewModel != null) {
                    f_fragment.savedCardsViewModel.updateLayoutHeight(collapsedLayoutHeight);
                }
            } else {
                if (f_fragment.savedCardsViewModel != null) {
                    SavedCardsViewModel viewModel = f_fragment.savedCardsViewModel;
                    RelativeLayout relativeLayout = f_fragment.transparentOverlay;
                    viewModel.updateLayoutHeight(relativeLayout != null ? relativeLayout.getMeasuredHeight() : null);
                }
            }
        }
        // Runs after the height update, so observers of the layout state see it after the new
        // height has been sent.
        PaymentDetailsFragment paymentDetailsFragment = this.fragment;
        SavedCardsViewModel savedCardsViewModel = paymentDetailsFragment.savedCardsViewModel;
        if (savedCardsViewModel != null) {
            LiveData layoutStateLiveData = savedCardsViewModel.layoutStateLiveData;
            if (layoutStateLiveData != null) {
                // A new FragmentStateObserver is passed on every layout pass.
                layoutStateLiveData.observe(paymentDetailsFragment, new FragmentStateObserver<>(paymentDetailsFragment, 11));
            }
        }
    }
}
