/*
 * Part of the stand-in for the Facebook SDK, a sign-in service this build cannot reach: the login
 * screen that LoginManager opens. It signs in the account configured here at once and hands back
 * its access token.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";

    /** The account this stand-in signs in. */
    public static final String ACCESS_TOKEN = "EAAStandInToken";
    public static final String USER_ID = "1000200030004000";
    public static final String USER_NAME = "Facebook User";
    public static final String USER_EMAIL = "facebook.user@example.com";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, ACCESS_TOKEN).putExtra(EXTRA_USER_ID, USER_ID));
        finish();
    }
}
