package com.payu.base.models;

/**
 * Card networks, told apart by the card number's first digits, with the lengths of their numbers.
 */
public enum CardScheme {
    VISA("^4", 13, 16, 19),
    MAST("^(5[1-5]|2[2-7])", 16),
    AMEX("^3[47]", 15),
    RUPAY("^(60|65|81|82|508)", 16),
    DINR("^3(0[0-5]|[68])", 14, 15, 16, 17, 18, 19),
    SODEXO("^637513", 16);

    private final String prefix;
    /** The lengths a card number of the scheme has. */
    public final int[] lengths;

    CardScheme(String prefix, int... lengths) {
        this.prefix = prefix;
        this.lengths = lengths;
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
