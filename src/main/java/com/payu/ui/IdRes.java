/*
 * Mirrors view ids of the checkout layouts as static constants in a class that cannot be
 * instantiated. By name, the ids cover saved cards, the quick and other option lists, a yes/no
 * prompt, a standing-instruction summary, a beneficiary account form and a wallet phone form. Each
 * constant copies its R.id value when the class is initialised.
 */
package com.payu.ui;

/**
 * The checkout screens' view ids, the same ids as R's.
 */
public final class IdRes {
    /**
     * Private, so no instance is ever made; every member is a static field.
     */
    private IdRes() {
    }

    /**
     * The ids form two runs, each sorted by the ASCII order of its names, so capitals come before
     * underscores (etExpiry before et_add_card, tvYes before tv_si_summary_title); the second run
     * starts at btnPay, and a new id belongs in its run's sorted place.
     */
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
    /**
     * tv_si_summary_title and tv_si_summary_title_layout are two distinct ids, so code that looks
     * up one of them does not find the other's view.
     */
    public static final int tv_si_summary_title = R.id.tv_si_summary_title;
    public static final int tv_si_summary_title_layout = R.id.tv_si_summary_title_layout;
    public static final int viewMoreCards = R.id.viewMoreCards;
    public static final int viewMoreCardsText = R.id.viewMoreCardsText;
    /**
     * The second run holds the pay button and the inputs of the account and wallet forms; by name,
     * et_account_holder_name, et_account_number, et_account_type, etIfsc and et_verification_mode
     * match the five fields of PayUBeneficiaryDetail.
     */
    public static final int btnPay = R.id.btnPay;
    public static final int etIfsc = R.id.etIfsc;
    public static final int etPhone = R.id.etPhone;
    public static final int et_account_holder_name = R.id.et_account_holder_name;
    public static final int et_account_number = R.id.et_account_number;
    public static final int et_account_type = R.id.et_account_type;
    public static final int et_verification_mode = R.id.et_verification_mode;
    public static final int ivCloseIcon = R.id.ivCloseIcon;
    public static final int ivVerified = R.id.ivVerified;
    public static final int ivWallet = R.id.ivWallet;
    public static final int iv_bank_image = R.id.iv_bank_image;
    public static final int llVerificationMode = R.id.llVerificationMode;
    public static final int llWalletFooter = R.id.llWalletFooter;
    public static final int pbVerify = R.id.pbVerify;
    public static final int pbfetchIfsc = R.id.pbfetchIfsc;
    public static final int rb_debit_card = R.id.rb_debit_card;
    public static final int rb_net_banking = R.id.rb_net_banking;
    /**
     * Because each constant is initialised from R.id, it is a compile-time constant only if that
     * R.id field is one; in an Android library module it is not, so these ids cannot serve as
     * switch case labels there, and if/else is needed instead.
     */
    public static final int rg_account_type = R.id.rg_account_type;
    public static final int rlAccountHolderName = R.id.rlAccountHolderName;
    public static final int rlAccountNumber = R.id.rlAccountNumber;
    public static final int rlAccountType = R.id.rlAccountType;
    public static final int rlIfsc = R.id.rlIfsc;
    public static final int rlPhoneNumber = R.id.rlPhoneNumber;
    public static final int rlVerificationMode = R.id.rlVerificationMode;
    public static final int switchSaveWallet = R.id.switchSaveWallet;
    public static final int tvAccountNumberLabel = R.id.tvAccountNumberLabel;
    public static final int tvAccountNumberMinLengthError = R.id.tvAccountNumberMinLengthError;
    public static final int tvFooterWalletName = R.id.tvFooterWalletName;
    public static final int tvIfscError = R.id.tvIfscError;
    public static final int tvPhoneNumberLabel = R.id.tvPhoneNumberLabel;
    public static final int tvVerifiedText = R.id.tvVerifiedText;
    public static final int tvVerifyNumber = R.id.tvVerifyNumber;
    public static final int tvWalletName = R.id.tvWalletName;
    /**
     * Last id of the second run; tv_consent_text sorts after tvVerifyNumber and tvWalletName
     * because the underscore sorts after capital letters.
     */
    public static final int tv_consent_text = R.id.tv_consent_text;
}
