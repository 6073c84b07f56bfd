/*
 * Stand-in for the OneUPI payment library, a billing service this build cannot reach. The builder
 * checks the payment as the library does (a payee VPA, a decimal amount, ids); starting the payment
 * takes no money: the listener hears on the main thread that the transaction failed. What the
 * payment answers is the one replaceable part.
 */
package dev.android.oneupi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.regex.Pattern;

import dev.android.oneupi.listener.PaymentStatusListener;
import dev.android.oneupi.model.PaymentApp;
import dev.android.oneupi.model.TransactionDetails;
import dev.android.oneupi.model.TransactionStatus;

public class OneUPIPayment {

    /** How a started payment is answered. */
    public interface Answer {
        void answer(OneUPIPayment payment, PaymentStatusListener listener);
    }

    /** The stand-in's answer: no UPI app completes the payment. */
    public static final Answer UNPAID = (payment, listener) ->
            listener.onTransactionCompleted(new TransactionDetails(payment.transactionId, TransactionStatus.FAILURE, payment.amount));

    public static Answer answer = UNPAID;

    public final Activity activity;
    public final PaymentApp paymentApp;
    public final String payeeVpa;
    public final String payeeName;
    public final String payeeMerchantCode;
    public final String transactionId;
    public final String transactionRefId;
    public final String description;
    public final String amount;
    private PaymentStatusListener listener;

    private OneUPIPayment(Builder builder) {
        activity = builder.activity;
        paymentApp = builder.paymentApp;
        payeeVpa = builder.payeeVpa;
        payeeName = builder.payeeName;
        payeeMerchantCode = builder.payeeMerchantCode;
        transactionId = builder.transactionId;
        transactionRefId = builder.transactionRefId;
        description = builder.description;
        amount = builder.amount;
    }

    public void setPaymentStatusListener(PaymentStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the library, which hands the payment to a UPI app through the activity, this opens no
     * app and never reads the activity. The listener and the answer are taken at call time, and
     * with no listener set nothing is posted.
     */
    public void startPayment() {
        final PaymentStatusListener current = listener;
        final Answer how = answer;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(() -> how.answer(this, current));
        }
    }

    public static final class Builder {
        private final Activity activity;
        private PaymentApp paymentApp = PaymentApp.ALL;
        private String payeeVpa;
        private String payeeName;
        private String payeeMerchantCode;
        private String transactionId;
        private String transactionRefId;
        private String description;
        private String amount;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setPaymentApp(PaymentApp paymentApp) {
            this.paymentApp = paymentApp;
            return this;
        }

        public Builder setPayeeVpa(String payeeVpa) {
            this.payeeVpa = payeeVpa;
            return this;
        }

        public Builder setPayeeName(String payeeName) {
            this.payeeName = payeeName;
            return this;
        }

        public Builder setPayeeMerchantCode(String payeeMerchantCode) {
            this.payeeMerchantCode = payeeMerchantCode;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder setTransactionRefId(String transactionRefId) {
            this.transactionRefId = transactionRefId;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        /** Throws IllegalStateException when a value is missing or malformed. */
        public OneUPIPayment build() {
            check(payeeVpa != null && Pattern.matches("^[\\w-.]+@([\\w-])+$", payeeVpa), "Payee VPA address should be valid (For e.g. example@vpa)");
            check(payeeName != null && !payeeName.trim().isEmpty(), "Payee name should be valid");
            check(transactionId != null && !transactionId.trim().isEmpty(), "Transaction ID should be valid");
            check(transactionRefId != null && !transactionRefId.trim().isEmpty(), "Transaction reference ID should be valid");
            check(amount != null && Pattern.matches("\\d+\\.\\d*", amount), "Amount should be valid positive number and in decimal format (For e.g. 100.00)");
            return new OneUPIPayment(this);
        }

        private static void check(boolean valid, String message) {
            if (!valid) {
                throw new IllegalStateException(message);
            }
        }
    }
}
