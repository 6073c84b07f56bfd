/*
 * Exposes the checkout's colour resource ids as static constants in a class that cannot be
 * instantiated, so other code can refer to them without naming R directly.
 */
package com.payu.ui;

/**
 * The checkout screens' colours, the same ids as R's.
 */
public final class ColorRes {
    private ColorRes() {
    }

    public static final int payu_color_de350b = R.color.payu_color_de350b;
    public static final int payu_color_ffffff = R.color.payu_color_ffffff;
    public static final int one_payu_colorPrimary = R.color.one_payu_colorPrimary;
    public static final int payu_color_0065ff = R.color.payu_color_0065ff;
    public static final int payu_color_8f9dbd = R.color.payu_color_8f9dbd;
}
