/*
 * Keeps the wallet screen's views in step with the values of WalletViewModel, one observed value
 * per instance. The index picks a branch in onChanged, which casts the incoming value to that branch's
 * type and applies it to a view held in a WalletFragment field. Every branch checks the view for
 * null first, except the shake branch. The hint branch is the only one with side effects beyond
 * the view. It builds a picker intent, starts it for a result on the fragment and records in the
 * view model that the picker has been shown.
 */
package com.payu.ui.view.fragments;

import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.payu.ui.ColorRes;
import com.payu.ui.viewmodel.WalletViewModel;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

public final class WalletEventObserver<T> implements Observer<T> {
    // Selects which observed value of the wallet screen this instance handles.
    public final int index;
    /**
     * Fragment whose view fields are read again on every call, so a view assigned after this
     * observer was created is still found.
     */
    public final WalletFragment fragment;

    /**
     * The index must match the type of the observed value because onChanged casts without checking.
     * Indexes 0, 1, 3, 6, 8, 11 and the default expect Boolean, 2 and 13 Integer, 4, 5, 7, 9 and
     * 10 String, and 12 Bitmap. A mismatch throws ClassCastException.
     */
    public WalletEventObserver(WalletFragment walletFragment, int i) {
        this.index = i;
        this.fragment = walletFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.index;
        // Any index outside 0 to 13, including a negative one, falls through to the default pay
        // button branch.
        switch (i) {
            case 0:
                // Unboxing a null Boolean throws NullPointerException, so this value must never be
                // null; the same holds for every Boolean and Integer branch below.
                Boolean isEnabled = (Boolean) obj;
                // When true the verify text is enabled and tinted one_payu_colorPrimary; when
                // false it is disabled and tinted payu_color_8f9dbd.
                if (isEnabled.booleanValue()) {
                    TextView textView = this.fragment.verifyNumberText;
                    if (textView != null) {
                        textView.setEnabled(true);
                    }
                    WalletFragment walletFragment = this.fragment;
                    TextView textView2 = walletFragment.verifyNumberText;
                    if (textView2 != null) {
                        textView2.setTextColor(ContextCompat.getColor(walletFragment.getContext(), ColorRes.one_payu_colorPrimary));
                        return;
                    }
                    return;
                }
                TextView textView3 = this.fragment.verifyNumberText;
                if (textView3 != null) {
                    textView3.setEnabled(false);
                }
                WalletFragment walletFragment2 = this.fragment;
                TextView textView4 = walletFragment2.verifyNumberText;
                if (textView4 != null) {
                    textView4.setTextColor(ContextCompat.getColor(walletFragment2.getContext(), ColorRes.payu_color_8f9dbd));
                    return;
                }
                return;
            case 1:
                Boolean isLoading = (Boolean) obj;
                // True makes the verify progress bar visible and false removes it from layout.
                if (isLoading.booleanValue()) {
                    ProgressBar progressBar = this.fragment.verifyProgress;
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                ProgressBar progressBar2 = this.fragment.verifyProgress;
                if (progressBar2 != null) {
                    progressBar2.setVisibility(View.GONE);
                    return;
                }
                return;
            case 2:
                // The integer is used directly as a background resource id for the phone number
                // row.
                Integer background = (Integer) obj;
                RelativeLayout relativeLayout = this.fragment.phoneNumberLayout;
                if (relativeLayout != null) {
                    relativeLayout.setBackgroundResource(background.intValue());
                    return;
                }
                return;
            case 3:
                // Launches the phone number hint picker once per view model.
                Boolean showHint = (Boolean) obj;
                // A false value, a missing view model, an already shown picker or a detached
                // fragment with no context all end without doing anything.
                if (showHint.booleanValue()) {
                    WalletFragment walletFragment3 = this.fragment;
                    WalletViewModel walletViewModel = walletFragment3.viewModel;
                    if (walletViewModel != null && !walletViewModel.hintPickerShown) {
                        Context context = walletFragment3.getContext();
                        if (context != null) {
                            HintRequest hintRequest = new HintRequest.Builder()
                                    .setHintPickerConfig(new CredentialPickerConfig.Builder().setShowCancelButton(true).build())
                                    .setPhoneNumberIdentifierSupported(true)
                                    .setIdTokenRequested(false)
                                    .build();
                            PendingIntent activity = Credentials.getClient(context, new CredentialsOptions.Builder().forceEnableSaveDialog().build())
                                    .getHintPickerIntent(hintRequest);
                            try {
                                // The picker result comes back to the fragment tagged with
                                // credentialRequestCode. hintPickerShown is set only after the
                                // launch succeeds.
                                walletFragment3.startIntentSenderForResult(activity.getIntentSender(), walletFragment3.credentialRequestCode, null, 0, 0, 0, null);
                                WalletViewModel walletViewModel2 = walletFragment3.viewModel;
                                if (walletViewModel2 != null) {
                                    walletViewModel2.hintPickerShown = true;
                                    return;
                                }
                                return;
                            } catch (IntentSender.SendIntentException e) {
                                // On SendIntentException the flag stays false, so the next true
                                // value tries to launch the picker again.
                                e.printStackTrace();
                                return;
                            }
                        }
                    }
                }
                return;
            case 4:
                String verifiedMessage = (String) obj;
                TextView textView5 = this.fragment.verifiedText;
                if (textView5 != null) {
                    // A null message makes the verified text empty.
                    textView5.setText(verifiedMessage);
                    return;
                }
                return;
            case 5:
                String walletNameText = (String) obj;
                TextView textView6 = this.fragment.walletName;
                if (textView6 != null) {
                    textView6.setText(walletNameText);
                    return;
                }
                return;
            case 6:
                Boolean showConsent = (Boolean) obj;
                if (showConsent.booleanValue()) {
                    TextView textView7 = this.fragment.consentText;
                    if (textView7 != null) {
                        textView7.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                TextView textView8 = this.fragment.consentText;
                if (textView8 != null) {
                    textView8.setVisibility(View.GONE);
                    return;
                }
                return;
            case 7:
                String summaryTitle = (String) obj;
                // A null or empty title leaves both the layout and the title unchanged. This
                // branch only ever makes the layout visible and never hides it.
                if (summaryTitle != null && summaryTitle.length() > 0) {
                    RelativeLayout relativeLayout2 = this.fragment.siSummaryTitleLayout;
                    if (relativeLayout2 != null) {
                        relativeLayout2.setVisibility(View.VISIBLE);
                    }
                    TextView textView9 = this.fragment.siSummaryTitle;
                    if (textView9 != null) {
                        textView9.setText(summaryTitle);
                        return;
                    }
                    return;
                }
                return;
            case 8:
                // Shakes the verified text horizontally.
                Boolean shake = (Boolean) obj;
                if (shake.booleanValue()) {
                    View verifiedView = this.fragment.verifiedText;
                    // Moves 25 units right and back with reverse repeats. One run plus three
                    // repeats is 4 × 80 ms = 320 ms, ending where the view started.
                    TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 25.0f, 0.0f, 0.0f);
                    translateAnimation.setDuration(80);
                    translateAnimation.setRepeatCount(3);
                    translateAnimation.setRepeatMode(2);
                    // Unlike the other branches, verifiedText is used without a null check.
                    verifiedView.startAnimation(translateAnimation);
                    return;
                }
                return;
            case 9:
                String footerName = (String) obj;
                TextView textView10 = this.fragment.footerWalletName;
                if (textView10 != null) {
                    textView10.setText(footerName);
                    return;
                }
                return;
            case 10:
                String labelText = (String) obj;
                TextView textView11 = this.fragment.phoneNumberLabel;
                if (textView11 != null) {
                    textView11.setText(labelText);
                    return;
                }
                return;
            case 11:
                Boolean showFooter = (Boolean) obj;
                // True shows the wallet footer and false removes it from layout.
                if (showFooter.booleanValue()) {
                    LinearLayout linearLayout = this.fragment.walletFooter;
                    if (linearLayout != null) {
                        linearLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                LinearLayout linearLayout2 = this.fragment.walletFooter;
                if (linearLayout2 != null) {
                    linearLayout2.setVisibility(View.GONE);
                    return;
                }
                return;
            case 12:
                Bitmap iconBitmap = (Bitmap) obj;
                ImageView imageView = this.fragment.walletIcon;
                if (imageView != null) {
                    imageView.setImageBitmap(iconBitmap);
                    return;
                }
                return;
            case 13:
                // The integer is passed unchanged to setInputType on the phone number field.
                Integer inputType = (Integer) obj;
                EditText editText = this.fragment.phoneNumberInput;
                if (editText != null) {
                    editText.setInputType(inputType.intValue());
                    return;
                }
                return;
            default:
                // Enabling restores full opacity; disabling sets alpha 0.5 so the button looks
                // dimmed while clicks are refused.
                Boolean isPayEnabled = (Boolean) obj;
                if (isPayEnabled.booleanValue()) {
                    View payButton = this.fragment.payButton;
                    if (payButton != null) {
                        payButton.setAlpha(1.0f);
                    }
                    if (payButton != null) {
                        payButton.setEnabled(true);
                        return;
                    }
                    return;
                }
                View disabledPayButton = this.fragment.payButton;
                if (disabledPayButton != null) {
                    disabledPayButton.setAlpha(0.5f);
                }
                if (disabledPayButton != null) {
                    disabledPayButton.setEnabled(false);
                    return;
                }
                return;
        }
    }
}
