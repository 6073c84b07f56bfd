/*
 * A single LiveData observer for the payment options screen whose mode, fixed at construction,
 * decides what type of value it expects and which views it updates. Mode 0 takes a
 * PaymentModeResult and fills the quick options list or shows the unlock-saved-options row. Mode 1
 * takes a list of saved payment modes and either shows them or finishes the activity when the list
 * is null. Every other mode takes a String and shows it as the summary title.
 */
package com.payu.ui.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.payu.base.models.BaseApiLayer;
import com.payu.base.models.PayUPaymentParams;
import com.payu.base.models.PaymentMode;
import com.payu.ui.ColorRes;
import com.payu.ui.DrawableRes;
import com.payu.ui.IdRes;
import com.payu.ui.StringRes;
import com.payu.ui.SdkUiInitializer;
import com.payu.ui.model.adapters.PaymentModeAdapter;
import com.payu.ui.model.adapters.SavedOptionsAdapter;
import com.payu.ui.model.models.PaymentModeResult;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.collections.CollectionsKt;

public final class PaymentOptionsObserver<T> implements Observer {
    /**
     * Owner of every view and of the view model that this observer touches.
     */
    public final PaymentOptionsFragment fragment;
    /**
     * Chooses the branch in onChanged; the posted value must have the type that branch casts to.
     */
    public final int mode;

    /**
     * Stores the mode and the fragment; each case of the switch assigns the fragment in the same
     * way.
     */
    public PaymentOptionsObserver(PaymentOptionsFragment fragment, int i) {
        this.mode = i;
        switch(i)
        {
            case 1:
                this.fragment = fragment;
                break;
            case 2:
                this.fragment = fragment;
                return;
            default:
                this.fragment = fragment;
        }
    }

    @Override
    public void onChanged(Object t) {
        switch (this.mode)
        {
            case 1:
                ArrayList<PaymentMode> savedPaymentModeList = (ArrayList<PaymentMode>) t;
                // A null saved list hides the other-options section and closes the screen.
                if (savedPaymentModeList == null) {
                    LinearLayout linearLayout = this.fragment.otherOptionsLayout;
                    if (linearLayout != null) {
                        linearLayout.setVisibility(View.GONE);
                    }
                    // The activity is finished only while it exists and is neither finishing nor
                    // destroyed.
                    if (this.fragment.getActivity() != null && !this.fragment.requireActivity().isFinishing() && !this.fragment.requireActivity().isDestroyed()) {
                        Activity activity = this.fragment.getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                } else {
                    // A non-null list, even an empty one, is shown in the checkout options
                    // section.
                    RelativeLayout relativeLayout = this.fragment.checkoutOptionsLayout;
                    if (relativeLayout != null) {
                        relativeLayout.setVisibility(View.VISIBLE);
                    }
                    RecyclerView recyclerView = this.fragment.otherOptionsList;
                    if (recyclerView != null) {
                        recyclerView.setAdapter(new SavedOptionsAdapter(this.fragment.viewModel, savedPaymentModeList));
                    }
                }
                return;
            default:
                // Any mode other than 0 and 1 lands here and expects a String title.
                String titleText = ((String) t);
                TextView textView_title = this.fragment.siSummaryTitle;
                if (textView_title != null) {
                    textView_title.setVisibility(View.VISIBLE);
                }
                TextView textView_title1 = this.fragment.siSummaryTitle;
                if (textView_title1 != null) {
                    textView_title1.setText(titleText);
                    return;
                }
                return;
            case 0:
                PaymentModeResult paymentModeResult = (PaymentModeResult) t;
                // A null result or an empty mode list falls through to the end, which hides both
                // the quick options layout and the unlock row.
                if (paymentModeResult != null) {
                    Collection colPaymentOptions = paymentModeResult.paymentModes;
                    if (colPaymentOptions != null && !colPaymentOptions.isEmpty()) {
                        // When saved options are not locked, the modes are listed directly.
                        if (!paymentModeResult.showUnlockSavedOptions) {
                            RelativeLayout relativeLayout2 = this.fragment.unlockSavedOptionsLayout;
                            if (relativeLayout2 != null) {
                                relativeLayout2.setVisibility(View.GONE);
                            }
                            RecyclerView optionsRecyclerView = this.fragment.quickOptionsList;
                            if (optionsRecyclerView != null) {
                                optionsRecyclerView.setVisibility(View.VISIBLE);
                            }
                            ArrayList<PaymentMode> arrayList = paymentModeResult.paymentModes;
                            // At most three options are listed; the rest is reachable through the "more" view.
                            if (arrayList != null && arrayList.size() > 3) {
                                TextView textView3 = this.fragment.viewAllButton;
                                if (textView3 != null) {
                                    textView3.setVisibility(View.VISIBLE);
                                }
                                // With five modes, only the first three are passed to the adapter
                                // and the view-all button is shown.
                                arrayList = (ArrayList<PaymentMode>) CollectionsKt.take(paymentModeResult.paymentModes, 3);
                            } else {
                                TextView textView4 = this.fragment.viewAllButton;
                                if (textView4 != null) {
                                    textView4.setVisibility(View.GONE);
                                }
                                // Three or fewer modes are all shown, and the view-all button is
                                // hidden.
                                arrayList = paymentModeResult.paymentModes;
                            }
                            RecyclerView recyclerView2 = this.fragment.quickOptionsList;
                            if (recyclerView2 != null) {
                                recyclerView2.setAdapter(new PaymentModeAdapter(this.fragment.getContext(), this.fragment.viewModel, arrayList));
                                return;
                            }
                            return;
                        }
                        // Locked saved options replace the list with a single unlock row, which is
                        // shown on a white background.
                        RelativeLayout relativeLayout3 = this.fragment.unlockSavedOptionsLayout;
                        if (relativeLayout3 != null) {
                            relativeLayout3.setVisibility(View.VISIBLE);
                        }
                        TextView textView6 = this.fragment.viewAllButton;
                        if (textView6 != null) {
                            textView6.setVisibility(View.GONE);
                        }
                        RelativeLayout relativeLayout4 = this.fragment.unlockSavedOptionsLayout;
                        if (relativeLayout4 != null) {
                            relativeLayout4.setBackgroundColor(ContextCompat.getColor(this.fragment.requireContext(), ColorRes.payu_color_ffffff));
                        }
                        RelativeLayout top_layout = this.fragment.unlockSavedOptionsLayout;
                        if (top_layout != null) {
                            int resetIconID = IdRes.ivPaymentOptionIcon;
                            // The icon, name and detail views are looked up inside the unlock row,
                            // and each is filled only when it is found.
                            ImageView imageView = top_layout.findViewById(resetIconID);
                            if (imageView != null) {
                                Context context = this.fragment.getContext();
                                Drawable drawable = null;
                                if (context != null) {
                                    // The lock drawable is loaded only with a context; otherwise
                                    // the icon is set to null.
                                    drawable = context.getDrawable(DrawableRes.payu_lock);
                                }
                                imageView.setImageDrawable(drawable);
                            }
                        }
                        RelativeLayout relativeLayout7 = this.fragment.unlockSavedOptionsLayout;
                        if (relativeLayout7 != null) {
                            int resID_textview = IdRes.tvPaymentOptionName;
                            TextView textView8 = relativeLayout7.findViewById(resID_textview);
                            if (textView8 != null) {
                                Context context2 = this.fragment.getContext();
                                String stringID = null;
                                if (context2 != null)
                                    stringID = context2.getString(StringRes.payu_unlock_saved_options);
                                textView8.setText(stringID);
                            }
                        }
                        RelativeLayout relativeLayout10 = this.fragment.unlockSavedOptionsLayout;
                        if (relativeLayout10 != null) {
                            int resOptionDetail = IdRes.tvPaymentOptionDetails;
                            TextView textView11 = relativeLayout10.findViewById(resOptionDetail);
                            if (textView11 != null) {
                                String optionDetails = null;
                                Context context5 = this.fragment.getContext();
                                if (context5 != null) {
                                    int resID = StringRes.of_user;
                                    Object[] formatArgs = new Object[1];
                                    // The detail line is formatted with the phone number from the
                                    // current payment parameters, or with null when no API layer
                                    // or parameters exist.
                                    BaseApiLayer baseApiLayer = SdkUiInitializer.INSTANCE.getApiLayer();
                                    PayUPaymentParams payUPaymentParams;
                                    if (baseApiLayer != null && (payUPaymentParams = baseApiLayer.getPayUPaymentParams()) != null) {
                                        formatArgs[0] = payUPaymentParams.getPhone();
                                    } else {
                                        formatArgs[0] = null;
                                    }
                                    optionDetails = context5.getString(resID, formatArgs);
                                }
                                textView11.setText(optionDetails);
                            }
                        }

                        RelativeLayout relativeLayout13 = this.fragment.unlockSavedOptionsLayout;
                        if (relativeLayout13 != null) {
                            int resOfferText = IdRes.tvOfferText;
                            TextView textView13 = relativeLayout13.findViewById(resOfferText);
                            if (textView13 != null) {
                                // The offer text view is hidden for the unlock row.
                                textView13.setVisibility(View.GONE);
                            }
                        }
                        return;
                    }
                }
                // Reached when the result is null or has no payment modes.
                LinearLayout optionsLayout = this.fragment.quickOptionsLayout;
                if (optionsLayout != null) {
                    optionsLayout.setVisibility(View.GONE);
                }
                RelativeLayout unlockLayout = this.fragment.unlockSavedOptionsLayout;
                if (unlockLayout != null) {
                    unlockLayout.setVisibility(View.GONE);
                }
                return;
        }
    }
}
