package com.payu.ui.viewmodel;

import com.payu.base.models.PaymentType;

/**
 * The wallet screen's rules by payment type: 1 for a VPA (UPI), 2 for a phone number (wallet).
 */
public final class WhenMappings {
    public static final int[] $SwitchMap$com$payu$base$models$PaymentType$$ = new int[PaymentType.values().length];

    static {
        $SwitchMap$com$payu$base$models$PaymentType$$[PaymentType.UPI.ordinal()] = 1;
        $SwitchMap$com$payu$base$models$PaymentType$$[PaymentType.WALLET.ordinal()] = 2;
    }
}
