package com.payu.ui;

/**
 * The checkout screens' view ids, the same ids as R's.
 */
public final class IdRes {
    private IdRes() {
    }

    public static final int btnNo = R.id.btnNo;
    public static final int etExpiry = R.id.etExpiry;
    public static final int et_add_card = R.id.et_add_card;
    public static final int ivCardIssuerIcon = R.id.ivCardIssuerIcon;
    public static final int ivDeleteIcon = R.id.ivDeleteIcon;
    public static final int ivPaymentOptionIcon = R.id.ivPaymentOptionIcon;
    public static final int ll_other_options = R.id.ll_other_options;
    public static final int ll_quick_options = R.id.ll_quick_options;
    public static final int rcvSavedCards = R.id.rcvSavedCards;
    public static final int rlCheckoutOptions = R.id.rlCheckoutOptions;
    public static final int rlHeaderAddNewCard = R.id.rlHeaderAddNewCard;
    public static final int rlManageSavedOptions = R.id.rlManageSavedOptions;
    public static final int rlSavedCardsHeader = R.id.rlSavedCardsHeader;
    public static final int rlUnlockSavedOptions = R.id.rlUnlockSavedOptions;
    public static final int rvTransparent = R.id.rvTransparent;
    public static final int rv_other_options = R.id.rv_other_options;
    public static final int rv_quick_options = R.id.rv_quick_options;
    public static final int svCheckoutOptions = R.id.svCheckoutOptions;
    public static final int tvAccessSavedOption = R.id.tvAccessSavedOption;
    public static final int tvBankName = R.id.tvBankName;
    public static final int tvCardNumber = R.id.tvCardNumber;
    public static final int tvCardScheme = R.id.tvCardScheme;
    public static final int tvManage = R.id.tvManage;
    public static final int tvOfferText = R.id.tvOfferText;
    public static final int tvPaymentOptionDetails = R.id.tvPaymentOptionDetails;
    public static final int tvPaymentOptionName = R.id.tvPaymentOptionName;
    public static final int tvSavedCardTxt = R.id.tvSavedCardTxt;
    public static final int tvViewAll = R.id.tvViewAll;
    public static final int tvYes = R.id.tvYes;
    public static final int tv_si_summary_title = R.id.tv_si_summary_title;
    public static final int tv_si_summary_title_layout = R.id.tv_si_summary_title_layout;
    public static final int viewMoreCards = R.id.viewMoreCards;
    public static final int viewMoreCardsText = R.id.viewMoreCardsText;
}
