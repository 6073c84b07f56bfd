/*
 * Part of the stand-in for the Facebook SDK, a sign-in service this build cannot reach.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
