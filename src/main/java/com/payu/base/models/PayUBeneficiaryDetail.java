/*
 * Holds the bank account of a standing instruction: holder name, account number, IFSC, account
 * type and verification mode. The outer class has getters but no setters, so the nested Builder is
 * the only code that fills these private fields. The Builder writes straight into one instance it
 * creates up front, and build returns that same instance rather than a copy. Calling a setter
 * after build therefore changes the object already handed out. Any field never set stays null.
 */
package com.payu.base.models;

/**
 * The bank account of a standing instruction and how the payer verifies it.
 */
public class PayUBeneficiaryDetail extends BaseModel {
    private String beneficiaryName;
    private String beneficiaryAccountNumber;
    private String beneficiaryIfsc;
    private PayUBeneficiaryAccountType beneficiaryAccountType;
    private String verificationMode;

    public String getBeneficiaryName() {
        return beneficiaryName;
    }

    public String getBeneficiaryAccountNumber() {
        return beneficiaryAccountNumber;
    }

    public String getBeneficiaryIfsc() {
        return beneficiaryIfsc;
    }

    public PayUBeneficiaryAccountType getBeneficiaryAccountType() {
        return beneficiaryAccountType;
    }

    public String getVerificationMode() {
        return verificationMode;
    }

    public static class Builder {
        /**
         * Created together with the Builder, so every setter mutates this one object and build
         * hands it out as is.
         */
        private final PayUBeneficiaryDetail detail = new PayUBeneficiaryDetail();

        public Builder setBeneficiaryName(String name) {
            detail.beneficiaryName = name;
            return this;
        }

        public Builder setBeneficiaryAccountNumber(String accountNumber) {
            detail.beneficiaryAccountNumber = accountNumber;
            return this;
        }

        public Builder setBeneficiaryIfsc(String ifsc) {
            detail.beneficiaryIfsc = ifsc;
            return this;
        }

        public Builder setBeneficiaryAccountType(PayUBeneficiaryAccountType accountType) {
            detail.beneficiaryAccountType = accountType;
            return this;
        }

        public Builder setVerificationMode(String verificationMode) {
            detail.verificationMode = verificationMode;
            return this;
        }

        public PayUBeneficiaryDetail build() {
            return detail;
        }
    }
}
