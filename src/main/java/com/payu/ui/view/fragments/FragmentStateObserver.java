/*
 * Pushes changes from the payment details fragment's LiveData sources into its views, saved-cards
 * adapter and view models. Each instance holds the fragment and a case number set at construction.
 * onChanged switches on that number and casts the incoming value to the type that case expects
 * (String, Boolean or an ArrayList of PaymentMode), so each instance must observe a source of that
 * type or the cast throws ClassCastException. Most branches skip silently when a view or view
 * model they need is null. Some branches also write back: they set LiveData values, refresh saved
 * cards, or change the static progress dialog and saved-index fields in DialogHelper.
 */
package com.payu.ui.view.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.payu.base.models.BaseApiLayer;
import com.payu.base.models.BaseConfig;
import com.payu.base.models.CustomNote;
import com.payu.base.models.PaymentMode;
import com.payu.base.models.PaymentType;
import com.payu.ui.SdkUiInitializer;
import com.payu.ui.StringRes;
import com.payu.ui.model.adapters.SavedCardsAdapter;
import com.payu.ui.model.models.FragmentHolder;
import com.payu.ui.model.utils.DialogHelper;
import com.payu.ui.viewmodel.ChargesViewModel;
import com.payu.ui.viewmodel.SavedCardsViewModel;

import java.util.ArrayList;
import java.util.Objects;
import androidx.fragment.app.Fragment;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.lifecycle.MutableLiveData;
import android.view.View;

/* One observer class shared by several LiveData fields of the fragment; the type selects the branch. */
public final class FragmentStateObserver<T> implements Observer {

    /**
     * Cases 0 to 10 have their own branches in onChanged; any other value runs the default branch.
     */
    public final int type;

    /**
     * Fragment whose fields every branch reads or writes; fixed for the observer's lifetime.
     */
    public final PaymentDetailsFragment fragment;

    public FragmentStateObserver(PaymentDetailsFragment paymentDetailsFragment, int i) {
        this.type = i;
        this.fragment = paymentDetailsFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        // Used only by the default branch, to hold the custom note it posts.
        String str;
        switch (this.type) {
            case 0:
                String str2 = (String) obj;
                TextView textView = this.fragment.savedCardTitleText;
                if (textView != null) {
                    textView.setText(str2);
                    return;
                }
                return;
            case 1:
                // The Boolean is unboxed directly, so a null posted here throws
                // NullPointerException. The same holds in the other Boolean branches, except case
                // 7 when shouldHideAddCard is set, since it never reads the value then.
                if (((Boolean) obj).booleanValue()) {
                    RelativeLayout relativeLayout = this.fragment.viewMoreCardsLayout;
                    if (relativeLayout != null) {
                        relativeLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                RelativeLayout relativeLayout2 = this.fragment.viewMoreCardsLayout;
                if (relativeLayout2 != null) {
                    relativeLayout2.setVisibility(View.GONE);
                    return;
                }
                return;
            case 2:
                // Only false triggers a refresh, using the fragment's current selected index and
                // origin; true is ignored.
                if (!((Boolean) obj).booleanValue()) {
                    PaymentDetailsFragment paymentDetailsFragment = this.fragment;
                    SavedCardsViewModel savedCardsViewModel = paymentDetailsFragment.savedCardsViewModel;
                    if (savedCardsViewModel != null) {
                        savedCardsViewModel.refreshSavedCards(paymentDetailsFragment.selectedCardIndex, paymentDetailsFragment.initiatedFrom);
                        return;
                    }
                    return;
                }
                return;
            case 3:
                if (((Boolean) obj).booleanValue()) {
                    RelativeLayout relativeLayout3 = this.fragment.manageSavedOptionsLayout;
                    if (relativeLayout3 != null) {
                        relativeLayout3.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                RelativeLayout relativeLayout4 = this.fragment.manageSavedOptionsLayout;
                if (relativeLayout4 != null) {
                    relativeLayout4.setVisibility(View.GONE);
                    return;
                }
                return;
            case 4:
                // This case is inverted: true hides the saved-cards header and false shows it.
                if (((Boolean) obj).booleanValue()) {
                    RelativeLayout relativeLayout5 = this.fragment.savedCardsHeaderLayout;
                    if (relativeLayout5 != null) {
                        relativeLayout5.setVisibility(View.GONE);
                        return;
                    }
                    return;
                }
                RelativeLayout relativeLayout6 = this.fragment.savedCardsHeaderLayout;
                if (relativeLayout6 != null) {
                    relativeLayout6.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case 5:
                // True switches the adapter to the full list with showAll on; false switches it to
                // the preview list with showAll off. List and flag are both set before
                // notifyDataSetChanged, so the redraw sees them together. If the view model is
                // null, the adapter's list becomes null.
                if (((Boolean) obj).booleanValue()) {
                    PaymentDetailsFragment paymentDetailsFragment2 = this.fragment;
                    SavedCardsAdapter savedCardsAdapter = paymentDetailsFragment2.savedCardsAdapter;
                    if (savedCardsAdapter != null) {
                        SavedCardsViewModel paymentViewModel22 = paymentDetailsFragment2.savedCardsViewModel;
                        savedCardsAdapter.paymentModes = paymentViewModel22 != null ? paymentViewModel22.allSavedCards : null;
                    }
                    if (savedCardsAdapter != null) {
                        savedCardsAdapter.showAll = true;
                    }
                    if (savedCardsAdapter != null) {
                        savedCardsAdapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                PaymentDetailsFragment paymentDetailsFragment3 = this.fragment;
                SavedCardsAdapter savedCardsAdapter2 = paymentDetailsFragment3.savedCardsAdapter;
                if (savedCardsAdapter2 != null) {
                    SavedCardsViewModel paymentViewModel23 = paymentDetailsFragment3.savedCardsViewModel;
                    savedCardsAdapter2.paymentModes = paymentViewModel23 != null ? paymentViewModel23.previewSavedCards : null;
                }
                if (savedCardsAdapter2 != null) {
                    savedCardsAdapter2.showAll = false;
                }
                if (savedCardsAdapter2 != null) {
                    savedCardsAdapter2.notifyDataSetChanged();
                    return;
                }
                return;
            case 6:
                // Unlike the other branches, this one drops the new list unless the
                // ChargesViewModel is present and the fragment is attached (non-null context). It
                // checks the charges view model, not the saved-cards one.
                ArrayList<PaymentMode> arrayList = (ArrayList) obj;
                PaymentDetailsFragment paymentDetailsFragment4 = this.fragment;
                if (paymentDetailsFragment4.paymentViewModel != null && paymentDetailsFragment4.getContext() != null) {
                    SavedCardsAdapter savedCardsAdapter3 = this.fragment.savedCardsAdapter;
                    if (savedCardsAdapter3 != null) {
                        savedCardsAdapter3.paymentModes = arrayList;
                    }
                    if (savedCardsAdapter3 != null) {
                        savedCardsAdapter3.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                return;
            case 7:
                Boolean bool = (Boolean) obj;
                PaymentDetailsFragment paymentDetailsFragment5 = this.fragment;
                MutableLiveData<Boolean> eventData;
                // In hide-add-card mode the incoming value is ignored and updateEvent is set to
                // TRUE.
                if (paymentDetailsFragment5.shouldHideAddCard) {
                    ChargesViewModel chargesViewModel = paymentDetailsFragment5.paymentViewModel;
                    if (chargesViewModel != null && (eventData = chargesViewModel.updateEvent) != null) {
                        eventData.setValue(Boolean.TRUE);
                    }
                    ChargesViewModel chargesViewModel2 = this.fragment.paymentViewModel;
                    if (chargesViewModel2 != null && (eventData = chargesViewModel2.updateEvent) != null) {
                        eventData.setValue(Boolean.TRUE);
                    }
                } else if (bool.booleanValue()) {
                    ChargesViewModel chargesViewModel3 = this.fragment.paymentViewModel;
                    if (chargesViewModel3 != null && (eventData = chargesViewModel3.updateEvent) != null) {
                        eventData.setValue(Boolean.TRUE);
                    }
                    PaymentDetailsFragment paymentDetailsFragment6 = this.fragment;
                    ChargesViewModel chargesViewModel4 = paymentDetailsFragment6.paymentViewModel;
                    MutableLiveData<FragmentHolder> fragmentData;
                    if (chargesViewModel4 != null && (fragmentData = chargesViewModel4.fragmentToLoad) != null) {
                        FragmentHolder fragmentHolder = new FragmentHolder();
                        String initiatedFrom = paymentDetailsFragment6.initiatedFrom;
                        Fragment addCardFragment = new AddCardFragment();
                        Bundle bundle = new Bundle();
                        // The new fragment receives the fragment's origin as its arguments, under
                        // the key initiated_from.
                        bundle.putSerializable("initiated_from", initiatedFrom);
                        addCardFragment.setArguments(bundle);
                        fragmentHolder.fragment = addCardFragment;
                        // The holder is only filled and posted here: the fragment, no back-stack
                        // entry, and the tag ReplacedFragment. Loading it is left to whatever
                        // observes fragmentToLoad.
                        fragmentHolder.addToBackStack = false;
                        fragmentHolder.tag = "ReplacedFragment";
                        fragmentData.setValue(fragmentHolder);
                        return;
                    }
                    return;
                }
                return;
            case 8:
                String str3 = (String) obj;
                // Null or empty strings are ignored and leave the summary as it was. A non-empty
                // title is shown only when manage-cards mode is off.
                if (str3 != null && str3.length() > 0) {
                    PaymentDetailsFragment paymentDetailsFragment7 = this.fragment;
                    if (!paymentDetailsFragment7.shouldShowManageCards) {
                        RelativeLayout relativeLayout7 = paymentDetailsFragment7.siSummaryTitleLayout;
                        if (relativeLayout7 != null) {
                            relativeLayout7.setVisibility(View.VISIBLE);
                        }
                        TextView textView2 = this.fragment.siSummaryTitle;
                        if (textView2 != null) {
                            textView2.setText(str3);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 9:
                BottomSheetDialogFragment sheet;
                // The sheet is read only when the value is true, because of short-circuit
                // evaluation. True dismisses an existing delete sheet; false or a missing sheet
                // does nothing.
                if (!((Boolean) obj).booleanValue() || (sheet = this.fragment.cardDeleteSheet) == null) {
                    return;
                }
                sheet.dismiss();
                return;
            case 10:
                // True needs an attached fragment. The first true builds the dialog with this
                // fragment's context, a please-wait message and setCancelable(false), so the back
                // button cannot close it. Later trues reuse and re-show the same dialog.
                if (((Boolean) obj).booleanValue()) {
                    if (this.fragment.getContext() != null) {
                        Context context = this.fragment.getContext();
                        ProgressDialog progressDialog = DialogHelper.progressDialog;
                        if (progressDialog == null) {
                            // The dialog lives in a static field of DialogHelper, so it is shared
                            // with any other code that uses that field.
                            DialogHelper.progressDialog = new ProgressDialog(context);
                            ProgressDialog progressDialog2 = DialogHelper.progressDialog;
                            if (progressDialog2 != null) {
                                progressDialog2.setMessage(context != null ? context.getString(StringRes.payu_please_wait) : null);
                            }
                            ProgressDialog progressDialog3 = DialogHelper.progressDialog;
                            if (progressDialog3 != null) {
                                progressDialog3.setCancelable(false);
                            }
                            ProgressDialog progressDialog4 = DialogHelper.progressDialog;
                            if (progressDialog4 != null) {
                                progressDialog4.show();
                                return;
                            }
                            return;
                        }
                        if (progressDialog != null) {
                            progressDialog.show();
                            return;
                        }
                        return;
                    }
                    return;
                }
                // False dismisses the dialog only when it is showing, then clears the static field
                // so the next true builds a fresh dialog. A dialog that exists but is hidden is
                // kept.
                ProgressDialog progressDialog5 = DialogHelper.progressDialog;
                if (progressDialog5 != null && progressDialog5.isShowing()) {
                    ProgressDialog progressDialog6 = DialogHelper.progressDialog;
                    if (progressDialog6 != null) {
                        progressDialog6.dismiss();
                    }
                    DialogHelper.progressDialog = null;
                    return;
                }
                return;
            default:
                // On true, the fragment copies the selected index from the saved-cards view model;
                // the index is null when that view model is missing.
                if (((Boolean) obj).booleanValue()) {
                    PaymentDetailsFragment paymentDetailsFragment8 = this.fragment;
                    SavedCardsViewModel paymentViewModel24 = paymentDetailsFragment8.savedCardsViewModel;
                    paymentDetailsFragment8.selectedCardIndex = paymentViewModel24 != null ? paymentViewModel24.selectedIndex : null;
                    // The index goes to savedCardIndex only in plain card mode, where neither
                    // manage-cards nor hide-add-card is set. In any other mode it goes to
                    // savedOptionIndex.
                    if (!paymentDetailsFragment8.shouldShowManageCards && !paymentDetailsFragment8.shouldHideAddCard) {
                        DialogHelper.savedCardIndex = paymentDetailsFragment8.selectedCardIndex;
                    } else {
                        DialogHelper.savedOptionIndex = paymentDetailsFragment8.selectedCardIndex;
                    }
                    RelativeLayout relativeLayout8 = this.fragment.transparentOverlay;
                    ViewTreeObserver viewTreeObserver;
                    // Detaches the fragment's globalLayoutListener from the overlay. The tree
                    // observer matches listeners by instance, so only that exact object is
                    // removed.
                    if (!(relativeLayout8 == null || (viewTreeObserver = relativeLayout8.getViewTreeObserver()) == null)) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this.fragment.globalLayoutListener);
                    }
                    PaymentDetailsFragment paymentDetailsFragment9 = this.fragment;
                    SavedCardsViewModel paymentViewModel25 = paymentDetailsFragment9.savedCardsViewModel;
                    if (paymentViewModel25 != null) {
                        // The title text depends on mode: saved option when add-card is hidden,
                        // saved card otherwise.
                        if (paymentDetailsFragment9.shouldHideAddCard) {
                            paymentViewModel25.savedCardTitle.setValue(paymentViewModel25.context.getString(StringRes.payu_saved_option));
                        } else {
                            paymentViewModel25.savedCardTitle.setValue(paymentViewModel25.context.getString(StringRes.payu_saved_card));
                        }
                        String str4 = paymentDetailsFragment9.initiatedFrom;
                        // Objects.equals is null-safe. Only an origin exactly equal to Sodexo maps
                        // to SODEXO; any other value, including null, maps to CARD.
                        PaymentType paymentType = Objects.equals(str4, "Sodexo") ? PaymentType.SODEXO : PaymentType.CARD;
                        MutableLiveData<String> customNoteData = paymentViewModel25.customNote;
                        BaseApiLayer apiLayer = SdkUiInitializer.INSTANCE.getApiLayer();
                        BaseConfig config = apiLayer != null ? apiLayer.getConfig() : null;
                        ArrayList<CustomNote> customNoteDetails = config != null ? config.getCustomNoteDetails() : null;
                        // A present but empty list posts null; a missing list posts an empty note.
                        str = null;
                        if (customNoteDetails == null || !customNoteDetails.isEmpty()) {
                            str = "";
                            if (customNoteDetails != null) {
                                // Every note is scanned and the last one whose categories contain
                                // the payment type wins. Example: notes A [CARD] and B [SODEXO,
                                // CARD] with type CARD post B's text. With no match, the empty
                                // string is posted.
                                for (CustomNote customNote : customNoteDetails) {
                                    if (customNote.getCustom_note_category() != null) {
                                        ArrayList<PaymentType> custom_note_category = customNote.getCustom_note_category();
                                        if (custom_note_category != null ? custom_note_category.contains(paymentType) : false) {
                                            str = customNote.getCustom_note();
                                        }
                                    }
                                }
                            }
                        }
                        customNoteData.setValue(str);
                    }
                    PaymentDetailsFragment paymentDetailsFragment10 = this.fragment;
                    SavedCardsViewModel paymentViewModel26 = paymentDetailsFragment10.savedCardsViewModel;
                    if (paymentViewModel26 != null) {
                        // The refresh runs after the title and note are posted, using the index
                        // read at the start of this branch.
                        paymentViewModel26.refreshSavedCards(paymentDetailsFragment10.selectedCardIndex, paymentDetailsFragment10.initiatedFrom);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
