package com.payu.base.models;

import com.payu.base.listeners.OnDeleteSavedOptionListener;
import com.payu.base.listeners.OnEmiEligibilityListener;
import com.payu.base.listeners.OnFetchImageListener;
import com.payu.base.listeners.OnIFSCDetailsListener;
import com.payu.base.listeners.OnVerifyNumberListener;

import java.util.ArrayList;

/**
 * The payment backend the checkout screens work against. The merchant's app hands one in through
 * SdkUiInitializer; the checkout only asks it.
 */
public abstract class BaseApiLayer {

    public abstract PayUPaymentParams getPayUPaymentParams();

    public abstract BaseConfig getConfig();

    /** The payer's saved options (cards, banks...), each a mode with its option. */
    public abstract ArrayList<PaymentMode> getSavedOptions();

    /** Every payment mode the merchant offers. */
    public abstract ArrayList<PaymentMode> getPaymentModes();

    public abstract void getImageForPaymentOption(ImageParam imageParam, OnFetchImageListener listener);

    public abstract void deleteSavedOption(PaymentOption paymentOption, OnDeleteSavedOptionListener listener);

    public abstract void verifyEligibilityAPI(EMIOption emiOption, OnEmiEligibilityListener listener);

    public abstract void fetchIFSCDetails(String ifscCode, OnIFSCDetailsListener listener);

    /** Checks that the wallet number or VPA of the option belongs to an account. */
    public abstract void verifyNumber(PaymentOption paymentOption, String number, OnVerifyNumberListener listener);

    /** Pays with the option and its charges; the backend tells the merchant's app the result. */
    public abstract void makePayment(PaymentModel paymentModel, PaymentCharges charges);
}
