package com.payu.ui;

/**
 * The checkout screens' dimensions, the same ids as R's.
 */
public final class DimenRes {
    private DimenRes() {
    }

    public static final int payu_dimen_8dp = R.dimen.payu_dimen_8dp;
}
