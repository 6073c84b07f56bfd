/*
 * Revalidates the wallet phone or id field after every edit and reports the outcome through
 * WalletViewModel. It first resets the verification state and then picks a rule by payment type.
 * One type accepts any non-empty text and adds an info line when SI params exist. Another requires
 * a 10-digit number. Other types leave validity unchanged.
 */
package com.payu.ui.view.fragments;

import android.text.Editable;
import android.text.TextWatcher;

import com.payu.base.models.BaseApiLayer;
import com.payu.base.models.PayUPaymentParams;
import com.payu.base.models.PayUSIParams;
import com.payu.base.models.PaymentType;
import com.payu.ui.ColorRes;
import com.payu.ui.SdkUiInitializer;
import com.payu.ui.StringRes;
import com.payu.ui.viewmodel.WalletViewModel;

import java.util.regex.Pattern;
import kotlin.text.StringsKt;
import androidx.lifecycle.MutableLiveData;

public final class PhoneTextWatcher implements TextWatcher {
    public final WalletFragment fragment;

    public PhoneTextWatcher(WalletFragment walletFragment) {
        this.fragment = walletFragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Nothing happens while the fragment has no view model.
        WalletViewModel walletViewModel = this.fragment.viewModel;
        if (walletViewModel != null) {
            // String.valueOf turns a null Editable into "null", so the text is never null below.
            String valueOf = String.valueOf(editable);
            // The resets run before validation, so a number verified earlier never stays marked
            // verified once the text changes.
            walletViewModel.showInvalidNumberError.setValue(Boolean.FALSE);
            walletViewModel.showVerifyButton.setValue(Boolean.TRUE);
            walletViewModel.isNumberVerified.setValue(Boolean.FALSE);
            walletViewModel.showInfoText.setValue(Boolean.FALSE);
            PaymentType paymentType = walletViewModel.paymentType;
            if (paymentType != null) {
                boolean hasText = true;
                // Validates the input according to the selected payment type.
                switch (paymentType) {
                    case UPI: {
                        // A missing api layer, missing payment params or missing SI params each
                        // lead to the plain non-empty check below without the info text.
                        BaseApiLayer apiLayer = SdkUiInitializer.INSTANCE.getApiLayer();
                        PayUSIParams payUSIParams = null;
                        PayUPaymentParams payUPaymentParams = apiLayer != null ? apiLayer.getPayUPaymentParams() : null;
                        if (payUPaymentParams != null) {
                            payUSIParams = payUPaymentParams.getPayUSIParams();
                        }
                        if (payUSIParams != null) {
                            MutableLiveData<Boolean> inputValid = walletViewModel.isInputValid;
                            // The input is valid when the string returned by StringsKt.trim for
                            // the text has at least one character; for an empty field the length
                            // is 0 and false is reported.
                            if (StringsKt.trim(valueOf).toString().length() <= 0) {
                                hasText = false;
                            }
                            inputValid.setValue(Boolean.valueOf(hasText));
                            walletViewModel.infoText.setValue(walletViewModel.context.getString(StringRes.payu_vpa_supported_text));
                            // Reopens the info text hidden at the top, filled with
                            // payu_vpa_supported_text and colored payu_color_0065ff.
                            walletViewModel.showInfoText.setValue(Boolean.TRUE);
                            walletViewModel.infoTextColor.setValue(Integer.valueOf(ColorRes.payu_color_0065ff));
                            break;
                        }
                        MutableLiveData<Boolean> inputValid2 = walletViewModel.isInputValid;
                        if (StringsKt.trim(valueOf).toString().length() <= 0) {
                            hasText = false;
                        }
                        inputValid2.setValue(Boolean.valueOf(hasText));
                        break;
                    }
                    case WALLET: {
                        MutableLiveData<Boolean> inputValid3 = walletViewModel.isInputValid;
                        // matches() tests the whole string, so exactly ten digits starting with 6
                        // to 9 pass. "9876543210" is valid, while "5876543210" and the nine-digit
                        // "987654321" are not.
                        Pattern compile = Pattern.compile("[6789][0-9]{9}?");
                        inputValid3.setValue(Boolean.valueOf(compile.matcher(valueOf).matches()));
                        break;
                    }
                    // Other payment types keep whatever isInputValid held before the edit.
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
