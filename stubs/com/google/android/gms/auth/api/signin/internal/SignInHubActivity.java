/*
 * Part of the stand-in for Google Sign-In, a sign-in service this build cannot reach: the screen
 * that a sign-in intent opens. It signs in the account configured here at once and hands it back.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_EMAIL_REQUESTED = "email_requested";
    public static final String EXTRA_ID = "account_id";
    public static final String EXTRA_EMAIL = "account_email";
    public static final String EXTRA_NAME = "account_name";

    /** The account this stand-in signs in. */
    public static final String ACCOUNT_ID = "104857600123456789012";
    public static final String ACCOUNT_EMAIL = "google.user@example.com";
    public static final String ACCOUNT_NAME = "Google User";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent account = new Intent()
                .putExtra(EXTRA_ID, ACCOUNT_ID)
                .putExtra(EXTRA_NAME, ACCOUNT_NAME);
        if (getIntent().getBooleanExtra(EXTRA_EMAIL_REQUESTED, false)) {
            account.putExtra(EXTRA_EMAIL, ACCOUNT_EMAIL);
        }
        setResult(RESULT_OK, account);
        finish();
    }
}
