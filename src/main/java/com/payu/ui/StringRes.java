/*
 * Gives twenty-three of the module's string resource ids public final int names, each copied from
 * the matching R.string field when the class is initialised. Any of them can go wherever a string
 * resource id is expected, such as Context.getString.
 */
package com.payu.ui;

/**
 * The checkout screens' strings, the same ids as R's.
 */
public final class StringRes {
    /**
     * Private and empty, so no instance can be made from outside the class; it only carries the
     * static fields below.
     */
    private StringRes() {
    }

    /**
     * Each value equals the R.string id of the same name, so looking up either gives the same
     * text; renaming a string resource means changing its line here too.
     */
    public static final int of_user = R.string.of_user;
    public static final int payu_add_new_card_small = R.string.payu_add_new_card_small;
    public static final int payu_add_new_sodexo_card_small = R.string.payu_add_new_sodexo_card_small;
    public static final int payu_bankdown = R.string.payu_bankdown;
    public static final int payu_done = R.string.payu_done;
    public static final int payu_manage = R.string.payu_manage;
    public static final int payu_no_internet_connection = R.string.payu_no_internet_connection;
    public static final int payu_offer_s = R.string.payu_offer_s;
    public static final int payu_please_wait = R.string.payu_please_wait;
    public static final int payu_saved_card = R.string.payu_saved_card;
    public static final int payu_saved_card_deleted = R.string.payu_saved_card_deleted;
    public static final int payu_saved_option = R.string.payu_saved_option;
    public static final int payu_select_installment = R.string.payu_select_installment;
    public static final int payu_txn_cancel_cancelled = R.string.payu_txn_cancel_cancelled;
    public static final int payu_unlock_saved_options = R.string.payu_unlock_saved_options;
    public static final int payu_view_less_cards = R.string.payu_view_less_cards;
    public static final int payu_view_more_cards = R.string.payu_view_more_cards;
    public static final int payu_choose_currency_to_pay = R.string.payu_choose_currency_to_pay;
    public static final int payu_equivalent_to_amount = R.string.payu_equivalent_to_amount;
    public static final int payu_invalid_ifsc_code = R.string.payu_invalid_ifsc_code;
    public static final int payu_or_phone_number = R.string.payu_or_phone_number;
    public static final int payu_pay_by_upi_id = R.string.payu_pay_by_upi_id;
    public static final int payu_vpa_supported_text = R.string.payu_vpa_supported_text;
}
