/*
 * One row holder shared by the mode and bank adapters: it inflates payu_payment_option_item and
 * caches its name, details and offer text views. bind fills the row from a PaymentMode, and
 * bindBank fills it with a bank name, status and offer text.
 */
package com.payu.ui.model.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.payu.base.models.PaymentMode;
import com.payu.ui.R;

/**
 * A row of the checkout's option lists: the mode's name and, when it has more than one, how many
 * options it holds.
 */
final class OptionViews extends RecyclerView.ViewHolder {
    final TextView name;
    final TextView details;
    final TextView offer;

    OptionViews(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.payu_payment_option_item, parent, false));
        name = itemView.findViewById(R.id.tvPaymentOptionName);
        details = itemView.findViewById(R.id.tvPaymentOptionDetails);
        offer = itemView.findViewById(R.id.tvOfferText);
    }

    void bind(PaymentMode mode, View.OnClickListener onClick) {
        name.setText(mode.getName());
        int count = mode.getOptionDetail().size();
        // A mode with 3 options shows "3"; a mode with 1 or 0 options shows an empty details
        // field.
        details.setText(count > 1 ? String.valueOf(count) : "");
        itemView.setOnClickListener(onClick);
    }

    void bindBank(String bankName, String status, String offerTitle, View.OnClickListener onClick) {
        name.setText(bankName);
        details.setText(status);
        offer.setText(offerTitle);
        // Only a null title hides the offer; an empty string leaves an empty but visible view.
        offer.setVisibility(offerTitle == null ? View.GONE : View.VISIBLE);
        itemView.setOnClickListener(onClick);
    }
}
