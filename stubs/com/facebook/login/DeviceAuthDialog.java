/*
 * Part of the stand-in for the Facebook SDK, a sign-in service this build cannot reach: the dialog
 * of a device login. Cancelling it ends the login attempt and closes the dialog.
 */
package com.facebook.login;

import androidx.fragment.app.DialogFragment;

public class DeviceAuthDialog extends DialogFragment {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void onCancel() {
        cancelled = true;
        if (isAdded()) {
            dismiss();
        }
    }
}
