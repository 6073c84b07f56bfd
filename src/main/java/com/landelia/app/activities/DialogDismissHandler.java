/*
 * Runs one of two dismissal actions, chosen by which constructor built the listener. Each
 * constructor records a type tag beside the host it was given, and onDismiss switches on that tag.
 */
package com.landelia.app.activities;

import android.content.DialogInterface;

import com.payu.custombrowser.Bank;

public final class DialogDismissHandler implements DialogInterface.OnDismissListener {

    public final Object target;
    public final int handlerType;

    public DialogDismissHandler(final ActivityTrailerDetails.TrailerDetailsDismissHost activity) {
        handlerType = 0;
        target = activity;

    }

    public DialogDismissHandler(final Bank activity) {
        handlerType = 1;
        target = activity;
    }


    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {


        switch (handlerType) {
            case 0:
                // The trailer dialog needs no extra work when it is dismissed
                break;
            // The cast to Bank cannot fail, because only the Bank constructor sets type 1.
            case 1:
                ((Bank) target).showCbBlankOverlay(1024 ^ 1032);
        }
    }

}
