/*
 * Reports whether the device's MediaDrm supports the Widevine scheme by probing it on a worker
 * thread and waiting at most three seconds. checkSupport sets the shared state to STATE_CHECKING,
 * and the worker overwrites it through setState with STATE_SUPPORTED or STATE_UNSUPPORTED. If the
 * worker is still running after the wait, the caller sets STATE_TIMED_OUT and interrupts it; the
 * state is then logged and returned.
 */
package com.welmelix.widevinelibrary;

import android.content.Context;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.util.Log;

import com.google.android.exoplayer2.C;

import java.util.UUID;

class WidevineChecker {

    // --- constants ---

    private static final String TAG = "widevine_safetynet";
    private int state;

    public static final int STATE_SUPPORTED = 0;
    public static final int STATE_UNSUPPORTED = 1;
    public static final int STATE_TIMED_OUT = 2;
    public static final int STATE_CHECKING = 15;

    // --- constructor ---

    public WidevineChecker(Context context) {
    }

    // --- state accessor ---
    // Used by the check thread to update the state.

    public static int setState(WidevineChecker c, int s) {
        c.state = s;
        return s;
    }

    // --- thread methods ---

    public int checkSupport() {
        state = STATE_CHECKING;

        Thread tt = new Thread() {
            // -->> local thread.

            @Override
            public void run() {
                try {
                    WidevineChecker.setState(WidevineChecker.this, STATE_CHECKING);

                    UUID uuid = C.WIDEVINE_UUID;
                    // The constructor throws UnsupportedSchemeException when the scheme is
                    // missing, which the catch maps to STATE_UNSUPPORTED; the instance is released
                    // after a completed check.
                    MediaDrm media_drm = new MediaDrm(uuid);
                    Log.d(TAG, media_drm.getClass().getName() + " has been created!");

                    if (MediaDrm.isCryptoSchemeSupported(uuid)) {
                        WidevineChecker.setState(WidevineChecker.this, STATE_SUPPORTED);
                    } else {
                        WidevineChecker.setState(WidevineChecker.this, STATE_UNSUPPORTED);
                    }
                    media_drm.release();
                } catch (UnsupportedSchemeException e) {
                    WidevineChecker.setState(WidevineChecker.this, STATE_UNSUPPORTED);
                    e.printStackTrace();
                }
            }
        };
        tt.start();

        try {
            // Waits at most 3000 ms; if the wait is interrupted, control still falls through to
            // the liveness check below.
            tt.join(3000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        if(tt.isAlive()) {
            state = STATE_TIMED_OUT;
            tt.interrupt();
        }

        Log.d(TAG, "authCode: " + state);

        return state;
    }

}
