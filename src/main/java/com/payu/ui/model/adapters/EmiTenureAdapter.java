/*
 * Single-choice list of EMI plans. The selection is tracked here by index and reported to
 * EmiViewModel. Each row's text comes from EmiViewModel.tenureText and interestText, and its
 * checked state comes from selectedPosition. A tap stores the new index, redraws every row, then
 * passes the plan to the view model.
 */
package com.payu.ui.model.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.payu.base.models.EMIOption;
import com.payu.base.models.PaymentOption;
import com.payu.ui.viewmodel.EmiViewModel;

import java.util.ArrayList;

/**
 * The EMI plans on the tenure sheet: months and monthly amount; a tap picks the plan.
 */
public class EmiTenureAdapter extends RecyclerView.Adapter<EmiTenureAdapter.TenureViews> {
    private final Context context;
    private final EmiViewModel viewModel;
    private ArrayList<PaymentOption> paymentOptions;
    /**
     * -1 means no plan is picked, so no row is checked until a tap or a call to
     * setSelectedPosition.
     */
    private int selectedPosition = -1;

    public EmiTenureAdapter(Context context, ArrayList<PaymentOption> paymentOptions, EmiViewModel viewModel) {
        this.context = context;
        this.paymentOptions = paymentOptions;
        this.viewModel = viewModel;
    }

    public ArrayList<PaymentOption> getPaymentOptions() {
        return paymentOptions;
    }

    public void setPaymentOptions(ArrayList<PaymentOption> paymentOptions) {
        this.paymentOptions = paymentOptions;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public TenureViews onCreateViewHolder(ViewGroup parent, int viewType) {
        // The platform single-choice item is a lone CheckedTextView, so TenureViews can take the
        // root as its TextView and bind can cast it to Checkable.
        return new TenureViews(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(TenureViews holder, int position) {
        // Every item must be an EMIOption; any other PaymentOption throws ClassCastException here.
        EMIOption plan = (EMIOption) paymentOptions.get(position);
        holder.text.setText(EmiViewModel.tenureText(context, plan) + "  " + EmiViewModel.interestText(context, plan));
        ((android.widget.Checkable) holder.text).setChecked(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not taken from binding, so the index
            // stays right if rows have moved since; a removed row gives -1 and leaves nothing
            // checked.
            setSelectedPosition(holder.getAdapterPosition());
            if (viewModel != null) {
                viewModel.selectTenure(plan);
            }
        });
    }

    @Override
    public int getItemCount() {
        return paymentOptions == null ? 0 : paymentOptions.size();
    }

    static final class TenureViews extends RecyclerView.ViewHolder {
        final TextView text;

        TenureViews(View view) {
            super(view);
            text = (TextView) view;
        }
    }
}
