package com.payu.base.listeners;

import com.payu.base.models.ErrorResponse;

/**
 * Receives the backend's answer to an EMI eligibility check: null when eligible, else the error.
 */
public interface OnEmiEligibilityListener {
    void onEligibilityDetails(ErrorResponse error);
}
