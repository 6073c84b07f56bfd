/*
 * Part of the stand-in for Google's credentials API, a sign-in service this build cannot reach:
 * the picker a hint intent opens. It picks the phone number configured here at once and hands it
 * back; asked for no phone number, it is cancelled.
 */
package com.google.android.gms.auth.api.credentials;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HintPickerActivity extends Activity {

    static final String EXTRA_PHONE_REQUESTED = "phone_requested";

    /** The phone number of this device's account. */
    public static final String PHONE_NUMBER = "+91 9876543210";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_PHONE_REQUESTED, false)) {
            setResult(RESULT_OK, new Intent().putExtra(Credential.EXTRA_KEY, new Credential(PHONE_NUMBER)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
