package com.payu.custombrowser;

import android.app.AlertDialog;

import com.payu.custombrowser.bean.CustomBrowserResultData;

/**
 * The merchant's callback of the custom browser. Each event does nothing unless the merchant
 * overrides it.
 */
public abstract class PayUCustomBrowserCallback {

    public void onPaymentSuccess(String payuResponse, String merchantResponse) {
    }

    public void onPaymentFailure(String payuResponse, String merchantResponse) {
    }

    public void onPaymentTerminate() {
    }

    public void onCBErrorReceived(int code, String errorMessage) {
    }

    /** Whether a payment option (Google Pay, PhonePe, Samsung Pay) can be used on this device. */
    public void isPaymentOptionAvailable(CustomBrowserResultData resultData) {
    }

    /** A VPA was entered: the merchant hashes it and answers through packageListDialogFragment.verifyVpa. */
    public void onVpaEntered(String vpa, PackageListDialogFragment packageListDialogFragment) {
    }

    public void onBackApprove() {
    }

    public void onBackDismiss() {
    }

    public void onBackButton(AlertDialog.Builder alertDialogBuilder) {
    }
}
