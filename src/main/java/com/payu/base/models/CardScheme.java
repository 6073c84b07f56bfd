package com.payu.base.models;

/**
 * Card networks, told apart by the card number's first digits.
 */
public enum CardScheme {
    VISA("^4"),
    MAST("^(5[1-5]|2[2-7])"),
    AMEX("^3[47]"),
    RUPAY("^(60|65|81|82|508)"),
    DINR("^3(0[0-5]|[68])"),
    SODEXO("^637513");

    private final String prefix;

    CardScheme(String prefix) {
        this.prefix = prefix;
    }

    /** The scheme of a card number, or null while it is not known yet. */
    public static CardScheme of(String cardNumber) {
        for (CardScheme scheme : values()) {
            if (java.util.regex.Pattern.compile(scheme.prefix).matcher(cardNumber).find()) {
                return scheme;
            }
        }
        return null;
    }
}
