/*
 * Applies changes from several of the payment details fragment's LiveData sources: error reports,
 * overlay layout tracking, two text labels, the manage-cards button, Sodexo saved-card lists and
 * the add-new-card row. onChanged switches on the case number set at construction. It casts the
 * value to ErrorResponse, Boolean, String or an ArrayList of PaymentMode for that case, so each
 * instance must observe a source of the matching type.
 */
package com.payu.ui.view.fragments;

import android.app.Activity;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.payu.base.models.ErrorResponse;
import com.payu.base.models.PaymentMode;
import com.payu.ui.DrawableRes;
import com.payu.ui.model.adapters.SavedCardsAdapter;
import com.payu.ui.model.utils.AnalyticsHelper;
import com.payu.ui.model.utils.DialogHelper;

import java.util.ArrayList;
import android.view.View;

/* One observer class shared by several LiveData fields of the fragment; the type selects the branch. */
public final class SwitchObserver<T> implements Observer {

    /**
     * Cases 0 to 5 have their own branches; any other value runs the default branch.
     */
    public final int type;

    public final PaymentDetailsFragment fragment;

    public SwitchObserver(PaymentDetailsFragment paymentDetailsFragment, int i) {
        this.type = i;
        this.fragment = paymentDetailsFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.type) {
            case 0:
                ErrorResponse errorResponse = (ErrorResponse) obj;
                Activity activity = this.fragment.getActivity();
                // Analytics tracking needs a live, non-finishing activity. The error dialog is
                // requested either way, with the activity passed as is, even when null.
                if (activity != null && !activity.isFinishing()) {
                    AnalyticsHelper.EventTracker.trackError(activity.getApplicationContext(), errorResponse.getErrorMessage());
                }
                DialogHelper.showErrorMessage(errorResponse.getErrorMessage(), DrawableRes.payu_cards, this.fragment.getActivity());
                return;
            case 1:
                // Each true registers a new LayoutHeightListener instance, so repeated trues leave
                // several listeners on the overlay; false does nothing.
                if (((Boolean) obj).booleanValue()) {
                    RelativeLayout relativeLayout = this.fragment.transparentOverlay;
                    if (relativeLayout != null) {
                        ViewTreeObserver viewTreeObserver = relativeLayout.getViewTreeObserver();
                        if (viewTreeObserver != null) {
                            viewTreeObserver.addOnGlobalLayoutListener(new LayoutHeightListener(this.fragment));
                            return;
                        }
                    }
                    return;
                }
                return;
            case 2:
                String str = (String) obj;
                TextView textView = this.fragment.viewMoreCardsText;
                if (textView != null) {
                    textView.setText(str);
                    return;
                }
                return;
            case 3:
                String str2 = (String) obj;
                TextView textView2 = this.fragment.accessSavedOptionText;
                if (textView2 != null) {
                    textView2.setText(str2);
                    return;
                }
                return;
            case 4:
                if (((Boolean) obj).booleanValue()) {
                    TextView textView3 = this.fragment.manageCardsButton;
                    if (textView3 != null) {
                        textView3.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                TextView textView4 = this.fragment.manageCardsButton;
                if (textView4 != null) {
                    textView4.setVisibility(View.GONE);
                    return;
                }
                return;
            case 5:
                ArrayList<PaymentMode> arrayList = (ArrayList) obj;
                // The list is applied only for an attached fragment whose origin is Sodexo.
                // Calling equals on initiatedFrom throws NullPointerException if the origin is
                // null.
                if (this.fragment.getContext() != null && this.fragment.initiatedFrom.equals("Sodexo")) {
                    SavedCardsAdapter savedCardsAdapter = this.fragment.savedCardsAdapter;
                    if (savedCardsAdapter != null) {
                        savedCardsAdapter.paymentModes = arrayList;
                    }
                    if (savedCardsAdapter != null) {
                        savedCardsAdapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                return;
            default:
                if (((Boolean) obj).booleanValue()) {
                    PaymentDetailsFragment paymentDetailsFragment = this.fragment;
                    // When both hide-add-card and manage-cards are set, the row is left untouched.
                    // Otherwise the logic is inverted: true hides the add-new-card row and false
                    // shows it.
                    if (paymentDetailsFragment.shouldHideAddCard && paymentDetailsFragment.shouldShowManageCards) {
                        return;
                    }
                    RelativeLayout relativeLayout2 = paymentDetailsFragment.addNewCardLayout;
                    if (relativeLayout2 != null) {
                        relativeLayout2.setVisibility(View.GONE);
                        return;
                    }
                    return;
                }
                PaymentDetailsFragment paymentDetailsFragment2 = this.fragment;
                if (paymentDetailsFragment2.shouldHideAddCard && paymentDetailsFragment2.shouldShowManageCards) {
                    return;
                }
                RelativeLayout relativeLayout3 = paymentDetailsFragment2.addNewCardLayout;
                if (relativeLayout3 != null) {
                    relativeLayout3.setVisibility(View.VISIBLE);
                    return;
                }
                return;
        }
    }
}
