/*
 * Keeps no reference to the MainActivity it receives, and does nothing when a dialog button is
 * clicked.
 */
package com.landelia.app.activities;

import android.content.DialogInterface;

public class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    public EmptyDialogClickListener(MainActivity mainActivity) {
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
