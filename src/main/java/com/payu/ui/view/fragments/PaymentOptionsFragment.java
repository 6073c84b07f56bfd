/*
 * Shows the checkout's quick payment options, other options and saved option unlock area, and
 * opens a full list when "View All" is tapped. onCreateView inflates the layout and stores the
 * views in fields. It gets a ChargesViewModel through the activity and pairs each LiveData with
 * the view lifecycle owner and an observer that updates those fields. The click handler reads the
 * current quick options and passes their payment modes to a new PaymentDetailsFragment, which
 * ChargesViewModel.loadFragment displays.
 */
package com.payu.ui.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.payu.base.models.PaymentMode;
import com.payu.ui.IdRes;
import com.payu.ui.LayoutRes;
import com.payu.ui.model.models.PaymentModeResult;
import com.payu.ui.model.utils.AnalyticsHelper;
import com.payu.ui.viewmodel.ChargesViewModel;

import java.util.ArrayList;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

public final class PaymentOptionsFragment extends Fragment implements View.OnClickListener {
    /**
     * View fields stay null until onCreateView runs.
     */
    public LinearLayout otherOptionsLayout;
    public RecyclerView otherOptionsList;
    public LinearLayout quickOptionsLayout;
    public RecyclerView quickOptionsList;
    public RelativeLayout unlockSavedOptionsLayout;
    public TextView viewAllButton;
    /**
     * Set in onCreateView; a null value makes the click handler skip both the data read and the
     * navigation.
     */
    public ChargesViewModel viewModel;
    public RelativeLayout checkoutOptionsLayout;
    public TextView siSummaryTitle;

    @Override
    public void onClick(View view) {
        // A null view or another id leaves the click without effect.
        Integer valueOf = view != null ? Integer.valueOf(view.getId()) : null;
        int viewAllId = IdRes.tvViewAll;
        if (valueOf != null && valueOf.intValue() == viewAllId) {
            // Analytics are logged only while the activity is attached, not destroyed and not
            // finishing, but navigation below happens either way.
            if (!(getActivity() == null || requireActivity().isDestroyed())) {
                if (!requireActivity().isFinishing()) {
                    AnalyticsHelper.logClickEvent(AnalyticsHelper.INSTANCE, requireActivity().getApplicationContext(), "View All", "Quick Options", false, 8);
                }
            }
            ChargesViewModel chargesViewModel = this.viewModel;
            LiveData quickOptions;
            PaymentModeResult paymentModeResult;
            ArrayList<PaymentMode> paymentModes;
            // Any null along view model, LiveData or current value leaves paymentModes null.
            if (chargesViewModel != null && (quickOptions = chargesViewModel.quickOptions) != null && (paymentModeResult = (PaymentModeResult) quickOptions.getValue()) != null) {
                paymentModes = paymentModeResult.paymentModes;
            } else {
                paymentModes = null;
            }
            PaymentDetailsFragment paymentDetailsFragment = new PaymentDetailsFragment();
            Bundle bundle = new Bundle();
            // A null list is stored as is, so the next fragment must cope with a missing
            // "PayUSavedCards" entry.
            bundle.putParcelableArrayList("PayUSavedCards", paymentModes);
            bundle.putBoolean("should_hide_add_card", true);
            bundle.putString("initiated_from", "viewAll");
            paymentDetailsFragment.setArguments(bundle);
            ChargesViewModel chargesViewModel2 = this.viewModel;
            if (chargesViewModel2 != null) {
                chargesViewModel2.loadFragment(paymentDetailsFragment, (String) null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false, so the returned view is not added to the container here.
        View inflate = layoutInflater.inflate(LayoutRes.checkout_payment_options, viewGroup, false);
        NestedScrollView scrollView = inflate.findViewById(IdRes.svCheckoutOptions);
        this.quickOptionsLayout = inflate.findViewById(IdRes.ll_quick_options);
        this.otherOptionsLayout = inflate.findViewById(IdRes.ll_other_options);
        this.unlockSavedOptionsLayout = inflate.findViewById(IdRes.rlUnlockSavedOptions);
        RecyclerView recyclerView = inflate.findViewById(IdRes.rv_quick_options);
        this.quickOptionsList = recyclerView;
        if (recyclerView != null) {
            getContext();
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
        RecyclerView recyclerView2 = inflate.findViewById(IdRes.rv_other_options);
        this.otherOptionsList = recyclerView2;
        if (recyclerView2 != null) {
            recyclerView2.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        this.checkoutOptionsLayout = inflate.findViewById(IdRes.rlCheckoutOptions);
        TextView textView = inflate.findViewById(IdRes.tvViewAll);
        this.viewAllButton = textView;
        if (textView != null) {
            textView.setOnClickListener(this);
        }
        RelativeLayout relativeLayout = this.checkoutOptionsLayout;
        if (relativeLayout != null) {
            // The checkout options block starts hidden.
            relativeLayout.setVisibility(View.GONE);
        }
        this.siSummaryTitle = inflate.findViewById(IdRes.tv_si_summary_title);
        // Without an activity the method throws "Invalid Activity" instead of returning a view.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The view model is requested through a ViewModelProvider built on the activity, not
            // on this fragment.
            ChargesViewModel providedViewModel = new ViewModelProvider(activity).get(ChargesViewModel.class);
            if (providedViewModel != null) {
                this.viewModel = providedViewModel;
                LiveData liveData = providedViewModel.quickOptions;
                if (liveData != null) {
                    // Observer indexes 0, 1 and 2 go with quickOptions, otherOptions and
                    // unlockSavedOptions, matching the branch each instance takes.
                    liveData.observe(getViewLifecycleOwner(), new PaymentOptionsObserver<>(this, 0));
                }
                ChargesViewModel chargesViewModel = this.viewModel;
                if (chargesViewModel != null) {
                    LiveData liveData2 = chargesViewModel.otherOptions;
                    if (liveData2 != null) {
                        liveData2.observe(getViewLifecycleOwner(), new PaymentOptionsObserver<>(this, 1));
                    }
                }
                ChargesViewModel chargesViewModel2 = this.viewModel;
                if (chargesViewModel2 != null) {
                    LiveData liveData3 = chargesViewModel2.unlockSavedOptions;
                    if (liveData3 != null) {
                        liveData3.observe(getViewLifecycleOwner(), new PaymentOptionsObserver<>(this, 2));
                    }
                }
                ChargesViewModel chargesViewModel3 = this.viewModel;
                if (chargesViewModel3 != null) {
                    LiveData liveData4 = chargesViewModel3.siSummaryDetails;
                    if (liveData4 != null) {
                        // siSummaryDetails uses SiSummaryObserver built on this fragment
                        // instead of an indexed observer.
                        liveData4.observe(getViewLifecycleOwner(), new SiSummaryObserver(this));
                    }
                }
                return inflate;
            }
            // Thrown through sneakyThrow so the checked Exception escapes without a throws clause.
            throw sneakyThrow(new Exception("Invalid Activity"));
        }
        throw sneakyThrow(new Exception("Invalid Activity"));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is unchecked and erased, so the original exception is thrown unchanged.
        // The declared return type only lets callers write throw sneakyThrow(...).
        throw (T) throwable;
    }
}
