/*
 * Gives six of the module's layout resource ids public final int names, each read from the
 * matching R.layout field when the class is initialised; the private constructor leaves the class
 * as a holder of static constants only.
 */
package com.payu.ui;

/**
 * The checkout screens' layouts, the same ids as R's.
 */
public final class LayoutRes {
    private LayoutRes() {
    }

    public static final int checkout_payment_options = R.layout.checkout_payment_options;
    public static final int fragment_card = R.layout.fragment_card;
    public static final int account_type_bottom_sheet_layout = R.layout.account_type_bottom_sheet_layout;
    public static final int add_net_banking_details_layout = R.layout.add_net_banking_details_layout;
    public static final int fragment_wallet = R.layout.fragment_wallet;
    public static final int mode_of_verification_type_bottom_sheet_layout = R.layout.mode_of_verification_type_bottom_sheet_layout;
}
