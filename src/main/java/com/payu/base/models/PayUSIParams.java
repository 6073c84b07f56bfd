package com.payu.base.models;

/**
 * A standing instruction to register with the payment: the account it debits later.
 */
public class PayUSIParams extends BaseModel {
    private PayUBeneficiaryDetail beneficiaryDetail;

    public PayUBeneficiaryDetail getBeneficiaryDetail() {
        return beneficiaryDetail;
    }

    public void setBeneficiaryDetail(PayUBeneficiaryDetail beneficiaryDetail) {
        this.beneficiaryDetail = beneficiaryDetail;
    }
}
