package com.payu.ui;

/**
 * The checkout screens' colours, the same ids as R's.
 */
public final class ColorRes {
    private ColorRes() {
    }

    public static final int payu_color_de350b = R.color.payu_color_de350b;
    public static final int payu_color_ffffff = R.color.payu_color_ffffff;
}
