package com.payu.ui;

/**
 * The checkout screens' layouts, the same ids as R's.
 */
public final class LayoutRes {
    private LayoutRes() {
    }

    public static final int checkout_payment_options = R.layout.checkout_payment_options;
    public static final int fragment_card = R.layout.fragment_card;
}
