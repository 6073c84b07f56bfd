/*
 * Popular-bank list built on BankListAdapter: taps go to an OnOptionClickListener, and the public
 * disabledBankCode adds a down state by bank code on top of each option's own flag.
 * setOptionsData, refreshOptions and SearchFilter let screens in other packages reach the base
 * class's reload, redraw and filter.
 */
package com.payu.ui.model.adapters;

import android.app.Activity;

import com.payu.base.models.PaymentOption;
import com.payu.base.models.PaymentState;
import com.payu.base.models.PaymentType;
import com.payu.ui.view.fragments.UiConstants;

import java.util.ArrayList;

/**
 * The popular banks of the net-banking screen; a bank whose code is the disabled one shows as down.
 */
public class BankOptionsAdapter extends BankListAdapter {
    private final OnOptionClickListener listener;
    /**
     * Writing this field does not redraw; call refreshOptions afterwards so bound rows run isDown
     * again. Null means no code is disabled.
     */
    public String disabledBankCode;

    public BankOptionsAdapter(Activity activity, OnOptionClickListener listener, PaymentType paymentType,
                              ArrayList<?> options, PaymentState paymentState) {
        super(activity, options);
        this.listener = listener;
    }

    public void setOptionsData(ArrayList<?> options) {
        setOptions(options);
    }

    public void refreshOptions() {
        notifyDataSetChanged();
    }

    @Override
    boolean isDown(PaymentOption option) {
        return super.isDown(option) || (disabledBankCode != null && disabledBankCode.equals(option.getOptionData().get(UiConstants.BANK_CODE)));
    }

    @Override
    void onPicked(PaymentOption option) {
        listener.onOptionClicked(option);
    }

    public interface OnOptionClickListener {
        void onOptionClicked(PaymentOption paymentOption);
    }

    public static class SearchFilter {
        private final BankOptionsAdapter adapter;

        public SearchFilter(BankOptionsAdapter adapter) {
            this.adapter = adapter;
        }

        public void filter(String query) {
            adapter.filter(query);
        }
    }
}
