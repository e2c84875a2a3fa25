package com.payu.ui.model.managers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.payu.ui.model.utils.ViewUtils

/**
 * Watches connectivity while the app is offline: once a connection is back, the no-internet
 * snackbar is dismissed and the watch ends.
 */
object NetworkManager {

    private var receiver: BroadcastReceiver? = null

    @Suppress("DEPRECATION")
    fun registerReceiver(context: Context) {
        // Only one receiver exists at a time, so a repeat call while offline keeps the first
        // watch.
        if (receiver != null) return
        val connectivityReceiver = object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context, intent: Intent?) {
                // Broadcasts that arrive while still offline are ignored, and the watch goes on.
                if (ViewUtils.isInternetAvailable(context)) {
                    ViewUtils.dismissSnackBar()
                    // This is the same context the receiver was registered on. Clearing receiver
                    // afterwards lets the next registerReceiver start a new watch.
                    context.unregisterReceiver(this)
                    receiver = null
                }
            }
        }
        receiver = connectivityReceiver
        context.registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }
}
