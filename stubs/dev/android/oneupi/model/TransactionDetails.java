/*
 * Part of the stand-in for the OneUPI payment library, a billing service this build cannot reach.
 */
package dev.android.oneupi.model;

public class TransactionDetails {

    private final String transactionId;
    private final TransactionStatus transactionStatus;
    private final String amount;

    public TransactionDetails(String transactionId, TransactionStatus transactionStatus, String amount) {
        this.transactionId = transactionId;
        this.transactionStatus = transactionStatus;
        this.amount = amount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public TransactionStatus getTransactionStatus() {
        return transactionStatus;
    }

    public String getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return "TransactionDetails(transactionId=" + transactionId + ", transactionStatus=" + transactionStatus + ", amount=" + amount + ")";
    }
}
