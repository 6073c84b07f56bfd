/*
 * Part of the stand-in for the OneUPI payment library, a billing service this build cannot reach.
 */
package dev.android.oneupi.listener;

import dev.android.oneupi.model.TransactionDetails;

public interface PaymentStatusListener {
    void onTransactionCompleted(TransactionDetails transactionDetails);

    void onTransactionCancelled();
}
