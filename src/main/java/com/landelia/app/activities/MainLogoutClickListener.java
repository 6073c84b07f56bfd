/*
 * Logs the user out from a dialog button: it sends the logout request built from the stored user
 * id and token, then clears the local session.
 */
package com.landelia.app.activities;

import android.content.DialogInterface;

import com.landelia.app.retrofit.ApiConstants;

public class MainLogoutClickListener implements DialogInterface.OnClickListener {

    public final MainActivity mainActivity;

    public MainLogoutClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The id and token are read into the query string before the session is cleared on the
        // next line, so the request still carries them.
        this.mainActivity.apiClient.get(ApiConstants.logoutUrl + this.mainActivity.sessionManager.getString("user_id") + "&user_token=" + this.mainActivity.sessionManager.getString("user_token"), ApiConstants.logoutUrl, true);
        this.mainActivity.sessionManager.clearSession();
    }
}
