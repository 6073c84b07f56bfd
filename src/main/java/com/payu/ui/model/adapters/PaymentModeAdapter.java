package com.payu.ui.model.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.payu.base.models.PaymentMode;
import com.payu.ui.view.fragments.PaymentDetailsFragment;
import com.payu.ui.viewmodel.ChargesViewModel;

import java.util.ArrayList;

/**
 * The checkout's quick options, the payer's saved ones; a tap opens them on the saved-options
 * screen.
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
        holder.bind(paymentModes.get(position), v -> {
            PaymentDetailsFragment screen = new PaymentDetailsFragment();
            Bundle arguments = new Bundle();
            arguments.putParcelableArrayList("PayUSavedCards", paymentModes);
            arguments.putBoolean("should_hide_add_card", true);
            arguments.putString("initiated_from", "viewAll");
            screen.setArguments(arguments);
            viewModel.loadFragment(screen, null);
        });
    }

    @Override
    public int getItemCount() {
        return paymentModes.size();
    }
}
