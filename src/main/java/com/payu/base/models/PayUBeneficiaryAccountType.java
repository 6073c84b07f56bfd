package com.payu.base.models;

/**
 * The kinds of bank account a standing instruction debits, named as the payer picks them.
 */
public enum PayUBeneficiaryAccountType {
    SAVINGS("Savings account"),
    CURRENT("Current account");

    private final String typeName;

    PayUBeneficiaryAccountType(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
