/*
 * Holds an ActivitySignInNew.SignInCallback as an h0.d implementation, with no methods of its own.
 */
package com.landelia.app.activities;

import com.facebook.h0;

public class SignInCallbackWrapper implements h0.d {
    public final ActivitySignInNew.SignInCallback callback;

    public SignInCallbackWrapper(ActivitySignInNew.SignInCallback callback) {
        this.callback = callback;
    }
}
