/*
 * Lists payment modes. On a tap, screenOf builds the destination fragment, and
 * ChargesViewModel.loadFragment shows it, tagged with the mode's name. screenOf picks the fragment
 * from the mode's PaymentType and fills its arguments Bundle. A type it does not handle gives
 * null, and the tap does nothing.
 */
package com.payu.ui.model.adapters;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.payu.base.models.PaymentFlowState;
import com.payu.base.models.PaymentMode;
import com.payu.base.models.PaymentModel;
import com.payu.base.models.PaymentOption;
import com.payu.base.models.PaymentState;
import com.payu.base.models.PaymentType;
import com.payu.ui.model.models.PaymentModeResult;
import com.payu.ui.view.fragments.AddCardFragment;
import com.payu.ui.view.fragments.NetBankingFragment;
import com.payu.ui.view.fragments.PaymentDetailsFragment;
import com.payu.ui.view.fragments.WalletFragment;
import com.payu.ui.viewmodel.ChargesViewModel;

import java.util.ArrayList;

/**
 * The checkout's payment modes; a tap opens the mode's screen: the saved cards (with "add card")
 * for cards and Sodexo, the card form with the plans for EMI, the banks for net banking, and the
 * wallet screen for a wallet.
 */
public class SavedOptionsAdapter extends RecyclerView.Adapter<OptionViews> {
    private final ChargesViewModel viewModel;
    private final ArrayList<PaymentMode> paymentModes;

    public SavedOptionsAdapter(ChargesViewModel viewModel, ArrayList<PaymentMode> paymentModes) {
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
        holder.bind(mode, v -> {
            Fragment screen = screenOf(mode);
            if (screen != null) {
                viewModel.loadFragment(screen, mode.getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return paymentModes.size();
    }

    private Fragment screenOf(PaymentMode mode) {
        Bundle arguments = new Bundle();
        Fragment screen;
        if (mode.getType() == PaymentType.CARD || mode.getType() == PaymentType.SODEXO) {
            String kind = mode.getType() == PaymentType.SODEXO ? "Sodexo" : "Cards";
            PaymentModeResult saved = viewModel.quickOptions.getValue();
            // CARD and SODEXO both open PaymentDetailsFragment with the saved modes from the
            // current value of viewModel.quickOptions, or an empty list while it has none; only
            // the initiated_from string differs between the two.
            arguments.putParcelableArrayList("PayUSavedCards", saved != null ? saved.paymentModes : new ArrayList<>());
            arguments.putString("initiated_from", kind);
            screen = new PaymentDetailsFragment();
        } else if (mode.getType() == PaymentType.EMI) {
            ArrayList<PaymentOption> plans = mode.getOptionDetail();
            // The state is read from the first plan's option data; if there are no plans, or the
            // value is missing or not a PaymentState, FULL_CARD_DETAILS is sent. An EMI mode with
            // no plans thus opens AddCardFragment with an empty emiList and FULL_CARD_DETAILS.
            Object state = plans.isEmpty() ? null : plans.get(0).getOptionData().get("paymentState");
            arguments.putParcelableArrayList("emiList", plans);
            arguments.putSerializable("paymentState", state instanceof PaymentState ? (PaymentState) state : PaymentState.FULL_CARD_DETAILS);
            screen = new AddCardFragment();
        } else if (mode.getType() == PaymentType.NB) {
            arguments.putParcelableArrayList("allBanksList", mode.getOptionDetail());
            arguments.putSerializable("paymentType", PaymentType.NB);
            screen = new NetBankingFragment();
        } else if (mode.getType() == PaymentType.WALLET && !mode.getOptionDetail().isEmpty()) {
            PaymentFlowState flowState = new PaymentFlowState();
            flowState.setPaymentState(PaymentState.MOBILE_NUMBER);
            arguments.putParcelable("paymentModel", new PaymentModel(mode.getOptionDetail().get(0), flowState));
            screen = new WalletFragment();
        } else {
            return null;
        }
        screen.setArguments(arguments);
        return screen;
    }
}
