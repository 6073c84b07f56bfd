package com.payu.base.listeners;

import com.payu.base.models.ErrorResponse;

/**
 * Receives the backend's answer to a wallet number or VPA check: the account holder's name, or
 * the error when the account is unknown.
 */
public interface OnVerifyNumberListener {
    void onNumberVerified(String holderName, ErrorResponse error);
}
