/*
 * One row per saved PaymentMode, drawn from its first option; a tap pays with that option through
 * ChargesViewModel. For deletion, the adapter writes the card and its row index into the screen's
 * SavedCardsViewModel, then opens a CardDeleteSheet whose listener is that same screen. The
 * listener passed in must therefore be a Fragment that also implements
 * CardDeleteSheet.CardDeleteSheetListener. updateCards lets the screen swap in the new list
 * afterwards.
 */
package com.payu.ui.model.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.payu.base.models.CardOption;
import com.payu.base.models.PaymentMode;
import com.payu.base.models.PaymentOption;
import com.payu.ui.R;
import com.payu.ui.model.widgets.CardDeleteSheet;
import com.payu.ui.viewmodel.ChargesViewModel;
import com.payu.ui.viewmodel.SavedCardsViewModel;

import java.util.ArrayList;

/**
 * The saved cards of the saved-cards screen. A tap on a card pays with it. In manage mode each card
 * has a delete button, which asks on a bottom sheet (filled by the screen) before the card is
 * deleted.
 */
public class SavedCardsAdapter extends RecyclerView.Adapter<SavedCardsAdapter.CardViews> {

    /** The saved-cards screen. */
    public interface SavedCardsAdapterListener {
        void onCardListUpdated();
    }

    public ArrayList<PaymentMode> paymentModes;
    public boolean showAll;
    private final ChargesViewModel viewModel;
    private final SavedCardsAdapterListener listener;
    /**
     * False at first, so no delete button shows until manage mode is switched on.
     */
    private boolean showManageCards;

    public SavedCardsAdapter(Context context, ChargesViewModel viewModel, SavedCardsAdapterListener listener, ArrayList<PaymentMode> paymentModes) {
        this.viewModel = viewModel;
        this.listener = listener;
        this.paymentModes = paymentModes;
    }

    public void setShowManageCards(boolean showManageCards) {
        this.showManageCards = showManageCards;
        notifyDataSetChanged();
    }

    public boolean getShowManageCards() {
        return showManageCards;
    }

    public void updateCards(ArrayList<PaymentMode> cards) {
        paymentModes = cards;
        notifyDataSetChanged();
        // The listener is told on every update, after the redraw is requested, even for a null or
        // empty list, which shows no rows.
        listener.onCardListUpdated();
    }

    @Override
    public CardViews onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardViews(LayoutInflater.from(parent.getContext()).inflate(R.layout.payu_saved_card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CardViews holder, int position) {
        PaymentMode mode = paymentModes.get(position);
        // A mode with no options gets a null option: the row shows the mode's name and an empty
        // bank name, and has no delete button.
        PaymentOption option = mode.getOptionDetail().isEmpty() ? null : mode.getOptionDetail().get(0);
        holder.number.setText(option instanceof CardOption ? ((CardOption) option).getCardNumber() : mode.getName());
        holder.bank.setText(option != null ? option.getBankName() : "");
        // The delete button shows only in manage mode and only for a CardOption, so the cast in
        // its click handler is not reached for any other option type.
        holder.delete.setVisibility(showManageCards && option instanceof CardOption ? View.VISIBLE : View.GONE);
        holder.delete.setOnClickListener(v -> askToDelete((CardOption) option, holder.getAdapterPosition()));
        holder.itemView.setOnClickListener(v -> viewModel.payWithSavedOption(option));
    }

    @Override
    public int getItemCount() {
        return paymentModes == null ? 0 : paymentModes.size();
    }

    private void askToDelete(CardOption card, int position) {
        Fragment screen = (Fragment) listener;
        // The ViewModelProvider is scoped to the screen fragment, so a later lookup from that
        // fragment gets this same SavedCardsViewModel, with the card and index set here.
        SavedCardsViewModel savedCards = new ViewModelProvider(screen).get(SavedCardsViewModel.class);
        savedCards.setSelectedCard(card);
        // The adapter position at tap time, which is -1 if the row has already been removed.
        savedCards.selectedIndex = position;
        CardDeleteSheet sheet = new CardDeleteSheet();
        Bundle arguments = new Bundle();
        arguments.putInt("layoutId", R.layout.payu_card_delete_sheet);
        sheet.setArguments(arguments);
        sheet.setListener((CardDeleteSheet.CardDeleteSheetListener) listener);
        sheet.show(screen.getChildFragmentManager(), "CardDeleteSheet");
    }

    static final class CardViews extends RecyclerView.ViewHolder {
        final TextView number;
        final TextView bank;
        final View delete;

        CardViews(View view) {
            super(view);
            number = view.findViewById(R.id.tvCardNumber);
            bank = view.findViewById(R.id.tvBankName);
            delete = view.findViewById(R.id.btnDeleteCard);
        }
    }
}
