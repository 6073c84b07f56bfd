package com.payu.base.listeners;

import com.payu.base.models.ErrorResponse;

/**
 * Receives the bank branch of an IFSC code, or the error when there is none.
 */
public interface OnIFSCDetailsListener {
    void onIFSCDetails(String bankBranch, ErrorResponse error);
}
