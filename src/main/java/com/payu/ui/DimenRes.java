package com.payu.ui;

/**
 * The checkout screens' dimensions, the same ids as R's.
 */
public final class DimenRes {
    private DimenRes() {
    }

}
