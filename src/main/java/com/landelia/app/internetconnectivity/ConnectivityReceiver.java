/*
 * Reports each connectivity change to the one static listener, which is replaced by assigning it;
 * while none is set, broadcasts are ignored.
 */
package com.landelia.app.internetconnectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the registered listener whether the device is online each time the connectivity changes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public static ConnectivityListener listener;

    public interface ConnectivityListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onNetworkConnectionChanged(isConnected(context));
        }
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // Reads as offline when the service or the active network is missing, or when that network
        // is not connected yet.
        return network != null && network.isConnected();
    }
}
