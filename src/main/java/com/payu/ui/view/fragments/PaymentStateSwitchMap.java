/*
 * Maps PaymentState ordinals to switch labels, where FULL_CARD_DETAILS gets 1 and every other
 * state 0.
 */
package com.payu.ui.view.fragments;

import com.payu.base.models.PaymentState;

public final class PaymentStateSwitchMap {
    public static final int[] $SwitchMap$com$payu$base$models$PaymentState = new int[PaymentState.values().length];

    static {
        $SwitchMap$com$payu$base$models$PaymentState[PaymentState.FULL_CARD_DETAILS.ordinal()] = 1;
    }
}
