/*
 * Keeps the bank account form in the bottom sheet in step with observed values, choosing the
 * target view by the index given at construction. Indexes 0 and 1 toggle the consent and account
 * number error texts. Indexes 2 to 5 set the backgrounds of the holder, IFSC, account type and
 * verification mode rows. Any other index toggles the IFSC progress bar.
 */
package com.payu.ui.view.fragments;

import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.lifecycle.Observer;
import android.view.View;

public final class ViewStateObserver<T> implements Observer<T> {
    // Selects which observed value of the bottom sheet this instance handles.
    public final int index;
    /**
     * Fragment whose view fields are read on each call; a null view makes that call do nothing.
     */
    public final BottomSheetFragment fragment;

    /**
     * Indexes 0, 1 and any index above 5 expect a Boolean, and 2 to 5 expect an Integer resource
     * id. Another type throws ClassCastException in onChanged.
     */
    public ViewStateObserver(BottomSheetFragment bottomSheetFragment, int i) {
        this.index = i;
        this.fragment = bottomSheetFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.index;
        // Index 0 shows or removes the consent text.
        if (i == 0) {
            Boolean showConsent = (Boolean) obj;
            if (showConsent.booleanValue()) {
                TextView textView = this.fragment.consentText;
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            }
            TextView textView2 = this.fragment.consentText;
            if (textView2 != null) {
                textView2.setVisibility(View.GONE);
            }
        } else if (i == 1) {
            // Index 1 shows or removes the account number error text.
            Boolean showError = (Boolean) obj;
            if (showError.booleanValue()) {
                TextView textView3 = this.fragment.accountNumberErrorText;
                if (textView3 != null) {
                    textView3.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            }
            TextView textView4 = this.fragment.accountNumberErrorText;
            if (textView4 != null) {
                textView4.setVisibility(View.GONE);
            }
        } else if (i != 2) {
            if (i == 3) {
                // Index 3 sets the IFSC row's background resource.
                Integer ifscBackground = (Integer) obj;
                RelativeLayout relativeLayout = this.fragment.ifscLayout;
                if (relativeLayout != null) {
                    relativeLayout.setBackgroundResource(ifscBackground.intValue());
                }
            } else if (i != 4) {
                if (i != 5) {
                    // Reached by any index other than 0 to 5, such as 6 or -1, and shows or
                    // removes the IFSC progress bar.
                    Boolean isLoading = (Boolean) obj;
                    if (isLoading.booleanValue()) {
                        ProgressBar progressBar = this.fragment.ifscProgress;
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                            return;
                        }
                        return;
                    }
                    ProgressBar progressBar2 = this.fragment.ifscProgress;
                    if (progressBar2 != null) {
                        progressBar2.setVisibility(View.GONE);
                    }
                } else {
                    // Index 5 sets the verification mode row's background resource.
                    Integer verificationModeBackground = (Integer) obj;
                    RelativeLayout relativeLayout2 = this.fragment.verificationModeLayout;
                    if (relativeLayout2 != null) {
                        relativeLayout2.setBackgroundResource(verificationModeBackground.intValue());
                    }
                }
            } else {
                Integer accountTypeBackground = (Integer) obj;
                RelativeLayout relativeLayout3 = this.fragment.accountTypeLayout;
                if (relativeLayout3 != null) {
                    relativeLayout3.setBackgroundResource(accountTypeBackground.intValue());
                }
            }
        } else {
            // Index 2 sets the account holder row's background resource.
            Integer accountHolderBackground = (Integer) obj;
            RelativeLayout relativeLayout4 = this.fragment.accountHolderLayout;
            if (relativeLayout4 != null) {
                relativeLayout4.setBackgroundResource(accountHolderBackground.intValue());
            }
        }
    }
}
