package com.payu.socketverification.socket;

/**
 * The base of the ways a UPI payment's status is verified.
 */
public abstract class BaseSocketVerification {
}
