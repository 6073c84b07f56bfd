/*
 * Part of the stand-in for Google's credentials API (the phone-number hint picker), a sign-in
 * service this build cannot reach. The hint intent opens the stand-in's HintPickerActivity, which
 * hands back the phone number configured there.
 */
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class CredentialsClient {

    private final Context context;

    CredentialsClient(Context context) {
        this.context = context;
    }

    public PendingIntent getHintPickerIntent(HintRequest request) {
        Intent picker = new Intent(context, HintPickerActivity.class)
                .putExtra(HintPickerActivity.EXTRA_PHONE_REQUESTED, request.phoneNumberIdentifierSupported);
        return PendingIntent.getActivity(context, 2000, picker,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
