package com.payu.ui.model.managers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.payu.ui.model.utils.DialogHelper

/**
 * Watches for the network to come back while a checkout screen shows it is offline.
 */
object NetworkManager {
    @JvmField
    var connectivityReceiver: BroadcastReceiver? = null

    /** Hides the offline message once the network is back, and stops watching. */
    class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (DialogHelper.isNetworkAvailable(context)) {
                DialogHelper.dismissSnackBar()
                context.applicationContext.unregisterReceiver(this)
                connectivityReceiver = null
            }
        }
    }
}
