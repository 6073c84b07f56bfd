package com.payu.base.listeners;

import com.payu.base.models.ErrorResponse;

/**
 * Receives the backend's answer to deleting a saved option: null on success, else the error.
 */
public interface OnDeleteSavedOptionListener {
    void onDeleteSavedOptionResponse(ErrorResponse error);
}
