/*
 * Collects the checkout's drawable resource ids in one class that cannot be instantiated: card
 * placeholders and icons, a lock, images for no internet and for an unsuccessful payment, and
 * rounded edit-text backgrounds.
 */
package com.payu.ui;

/**
 * The checkout screens' drawables, the same ids as R's.
 */
public final class DrawableRes {
    private DrawableRes() {
    }

    public static final int payu_cards_placeholder = R.drawable.payu_cards_placeholder;
    public static final int payu_lock = R.drawable.payu_lock;
    public static final int payu_no_internet = R.drawable.payu_no_internet;
    /**
     * The plain, highlighted and red rounded backgrounds are separate ids, so changing an input's
     * look means setting a different one of these as its background.
     */
    public static final int payu_rounded_corner_image_for_edittext = R.drawable.payu_rounded_corner_image_for_edittext;
    public static final int payu_rounded_corner_image_for_edittext_highlighted = R.drawable.payu_rounded_corner_image_for_edittext_highlighted;
    public static final int payu_rounded_corner_image_red = R.drawable.payu_rounded_corner_image_red;
    public static final int payu_unsuccessful = R.drawable.payu_unsuccessful;
    public static final int payu_all_currencies = R.drawable.payu_all_currencies;
    public static final int payu_cards = R.drawable.payu_cards;
    public static final int payu_search_hint = R.drawable.payu_search_hint;
}
