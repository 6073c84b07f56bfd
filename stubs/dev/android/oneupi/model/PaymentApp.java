/*
 * Part of the stand-in for the OneUPI payment library, a billing service this build cannot reach.
 */
package dev.android.oneupi.model;

public enum PaymentApp {
    ALL
}
