/*
 * Pairs each card kind's short code with the readable name that getTypeName returns, so DC gives
 * "Debit card".
 */
package com.payu.base.models;

/**
 * Credit or debit card.
 */
public enum CardType {
    CC("Credit card"),
    DC("Debit card");

    private final String typeName;

    CardType(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
