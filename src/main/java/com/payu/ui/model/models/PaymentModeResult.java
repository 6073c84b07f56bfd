package com.payu.ui.model.models;

import com.payu.base.models.PaymentMode;

import java.util.ArrayList;

/**
 * The checkout's quick options, and whether saved options are still locked behind a sign-in.
 */
public class PaymentModeResult {
    public ArrayList<PaymentMode> paymentModes;
    public boolean showUnlockSavedOptions;

    public PaymentModeResult(ArrayList<PaymentMode> paymentModes, boolean showUnlockSavedOptions) {
        this.paymentModes = paymentModes;
        this.showUnlockSavedOptions = showUnlockSavedOptions;
    }
}
