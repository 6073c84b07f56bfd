/*
 * Part of the stand-in for Google's credentials API (the phone-number hint picker), a sign-in
 * service this build cannot reach.
 */
package com.google.android.gms.auth.api.credentials;

import android.content.Context;

public final class Credentials {

    private Credentials() {
    }

    public static CredentialsClient getClient(Context context, CredentialsOptions options) {
        return new CredentialsClient(context);
    }
}
