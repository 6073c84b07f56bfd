/*
 * Wraps one backend error message, set once in the constructor and returned unchanged by its
 * getter.
 */
package com.payu.base.models;

/**
 * An error of the payment backend.
 */
public class ErrorResponse extends BaseModel {
    private final String errorMessage;

    public ErrorResponse(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
