/*
 * Part of the stand-in for Google Sign-In, a sign-in service this build cannot reach. The sign-in
 * intent opens the stand-in's SignInHubActivity, which hands back its configured account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInHubActivity.class)
                .putExtra(SignInHubActivity.EXTRA_EMAIL_REQUESTED, options.email);
    }

    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
