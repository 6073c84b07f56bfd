/*
 * Shared base of the bank lists: it keeps the received options, the filtered rows on screen and
 * the offers, binds each row through OptionViews.bindBank, and leaves to subclasses where a tap is
 * reported (onPicked) and what else counts as down (isDown). A tap always calls onPicked first,
 * then pay for a bank that is not down; pay builds a PaymentModel and hands it either to the
 * SdkUiInitializer api layer or, through ChargesViewModel, to a bottom sheet.
 */
package com.payu.ui.model.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.payu.base.models.BaseApiLayer;
import com.payu.base.models.PayUOfferDetails;
import com.payu.base.models.PaymentFlowState;
import com.payu.base.models.PaymentModel;
import com.payu.base.models.PaymentOption;
import com.payu.ui.R;
import com.payu.ui.SdkUiInitializer;
import com.payu.ui.model.utils.DialogHelper;
import com.payu.ui.view.fragments.BottomSheetFragment;
import com.payu.ui.view.fragments.UiConstants;
import com.payu.ui.viewmodel.ChargesViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of banks: each row shows the bank, its offer or that it is down, and a tap on a bank that
 * is up pays with it, or first asks for the bank account when the payment registers a standing
 * instruction.
 */
abstract class BankListAdapter extends RecyclerView.Adapter<OptionViews> {
    protected final Activity activity;
    protected ArrayList<PaymentOption> options = new ArrayList<>();
    /**
     * shown is the subset left by filter, and every position and getItemCount refer to it; both
     * lists are replaced rather than changed in place.
     */
    protected ArrayList<PaymentOption> shown = new ArrayList<>();
    private List<PayUOfferDetails> offers = new ArrayList<>();

    BankListAdapter(Activity activity, ArrayList<?> options) {
        this.activity = activity;
        setOptions(options);
    }

    void setOptions(ArrayList<?> list) {
        options = new ArrayList<>();
        for (Object option : list) {
            if (option instanceof PaymentOption) {
                options.add((PaymentOption) option);
            }
        }
        // Setting new options drops any active filter, because shown becomes a copy of the full
        // list.
        shown = new ArrayList<>(options);
        notifyDataSetChanged();
    }

    public void setOfferData(ArrayList<PayUOfferDetails> offers) {
        this.offers = offers;
        notifyDataSetChanged();
    }

    /** Shows only the banks whose name holds the query. */
    void filter(String query) {
        shown = new ArrayList<>();
        for (PaymentOption option : options) {
            // Case-insensitive substring match against the trimmed query: the bank "State Bank"
            // matches the query " bank ", and a blank query keeps every bank.
            if (option.getBankName().toLowerCase().contains(query.trim().toLowerCase())) {
                shown.add(option);
            }
        }
        notifyDataSetChanged();
    }

    /** The bank was tapped; the screen is told before the bank is paid with. */
    abstract void onPicked(PaymentOption option);

    boolean isDown(PaymentOption option) {
        return option.isDisabled();
    }

    @Override
    public OptionViews onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionViews(parent);
    }

    @Override
    public void onBindViewHolder(OptionViews holder, int position) {
        PaymentOption option = shown.get(position);
        String offer = null;
        // Every offer is scanned and the last one whose bank codes include this bank's code wins;
        // when nothing matches, offer stays null and bindBank hides the offer view.
        for (PayUOfferDetails details : offers) {
            if (details.getBankCodes().contains(option.getOptionData().get(UiConstants.BANK_CODE))) {
                offer = details.getTitle();
            }
        }
        boolean down = isDown(option);
        holder.bindBank(option.getBankName(), down ? activity.getString(R.string.payu_bankdown) : "", offer, v -> {
            onPicked(option);
            if (!down) {
                pay(activity, option);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    static void pay(Activity activity, PaymentOption bank) {
        BaseApiLayer apiLayer = SdkUiInitializer.INSTANCE.getApiLayer();
        if (apiLayer == null || activity == null || activity.isFinishing()) {
            return;
        }
        PaymentModel paymentModel = new PaymentModel(bank, new PaymentFlowState());
        // With standing-instruction params present, the PaymentModel is put under "paymentModel"
        // for a bottom sheet that ChargesViewModel is asked to load. A host that is not a
        // FragmentActivity falls through to a direct payment.
        if (apiLayer.getPayUPaymentParams().getPayUSIParams() != null && activity instanceof FragmentActivity) {
            BottomSheetFragment accountForm = new BottomSheetFragment();
            Bundle arguments = new Bundle();
            arguments.putParcelable("paymentModel", paymentModel);
            accountForm.setArguments(arguments);
            new ViewModelProvider((FragmentActivity) activity).get(ChargesViewModel.class).loadFragment(accountForm, "BottomSheetFragment");
        } else {
            apiLayer.makePayment(paymentModel, DialogHelper.INSTANCE.getChargesDetail(activity, bank.getAdditionalCharge(), bank.getPaymentType()));
        }
    }
}
