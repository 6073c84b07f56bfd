/*
 * Full bank list for net banking, built on BankListAdapter: taps go to an OnBankClickListener, and
 * a second set of down banks can be supplied from outside. SearchFilter forwards query text to the
 * package-private filter, so screens in other packages can narrow the list.
 */
package com.payu.ui.model.adapters;

import android.app.Activity;

import com.payu.base.models.PaymentOption;

import java.util.ArrayList;

/**
 * Every bank of the net-banking screen, with their offers and the banks that are down.
 */
public class AllBanksAdapter extends BankListAdapter {
    private final OnBankClickListener listener;
    private ArrayList<PaymentOption> disabledBanks = new ArrayList<>();

    public AllBanksAdapter(Activity activity, OnBankClickListener listener, ArrayList<?> banks) {
        super(activity, banks);
        this.listener = listener;
    }

    public void setDisabledData(ArrayList<PaymentOption> disabledBanks) {
        this.disabledBanks = disabledBanks;
        notifyDataSetChanged();
    }

    @Override
    boolean isDown(PaymentOption option) {
        // A bank is down when its own flag says so or the setDisabledData list contains it; a down
        // bank's tap still reaches the listener but does not pay.
        return super.isDown(option) || disabledBanks.contains(option);
    }

    @Override
    void onPicked(PaymentOption option) {
        listener.onBankClicked(option);
    }

    public interface OnBankClickListener {
        void onBankClicked(PaymentOption paymentOption);
    }

    public static class SearchFilter {
        private final AllBanksAdapter adapter;

        public SearchFilter(AllBanksAdapter adapter) {
            this.adapter = adapter;
        }

        public void filter(String query) {
            adapter.filter(query);
        }
    }
}
