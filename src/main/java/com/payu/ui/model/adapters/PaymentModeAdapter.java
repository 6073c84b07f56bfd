/*
 * Binds each quick PaymentMode through OptionViews.bind. A tap hands the mode's first option to
 * ChargesViewModel.payWithSavedOption. The list passed in is kept as the same reference, so
 * changes to it show after a notify.
 */
package com.payu.ui.model.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.payu.base.models.PaymentMode;
import com.payu.ui.viewmodel.ChargesViewModel;

import java.util.ArrayList;

/**
 * The checkout's quick options, the payer's saved ones; a tap pays with the option tapped.
 */
public class PaymentModeAdapter extends RecyclerView.Adapter<OptionViews> {
    private final ChargesViewModel viewModel;
    private final ArrayList<PaymentMode> paymentModes;

    public PaymentModeAdapter(Context context, ChargesViewModel viewModel, ArrayList<PaymentMode> paymentModes) {
        this.viewModel = viewModel;
        this.paymentModes = paymentModes;
    }

    @Override
    public OptionViews onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionViews(parent);
    }

    @Override
    public void onBindViewHolder(OptionViews holder, int position) {
        PaymentMode mode = paymentModes.get(position);
        // Only the first option is paid with; a mode with no options throws
        // IndexOutOfBoundsException when tapped.
        holder.bind(mode, v -> viewModel.payWithSavedOption(mode.getOptionDetail().get(0)));
    }

    @Override
    public int getItemCount() {
        return paymentModes.size();
    }
}
