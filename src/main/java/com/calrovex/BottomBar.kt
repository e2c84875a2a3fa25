package com.calrovex

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * The bottom bar of Home and Transaction, working as Result's and Wallet's do: [current] is the
 * screen's own tab, History opens [history], Rate opens the WhatsApp chat with the saved admin
 * number. Screens other than Home are replaced by the one they open.
 */
object BottomBar {
    /**
     * Call after the screen's layout is set. Transaction passes itself as history with History
     * current, so its History tab does nothing.
     */
    fun bind(activity: AppCompatActivity, bottom: BottomNavigationView, current: Int, history: Class<*>) {
        // Set before the listener is attached, so marking the tab does not navigate.
        bottom.selectedItemId = current
        // Null keeps the menu icons' own colours instead of tinting them all alike.
        bottom.itemIconTintList = null
        bottom.setOnItemSelectedListener { item ->
            val screen = when (item.itemId) {
                R.id.itemHome -> Home::class.java
                R.id.itemWallet -> Wallet::class.java
                R.id.itemBids -> Bids::class.java
                R.id.itemHistory -> history
                else -> null
            }
            if (item.itemId == R.id.itemRate) {
                openWhatsApp(activity)
            } else if (item.itemId != current && screen != null) {
                activity.startActivity(Intent(activity, screen))
                // Home stays under the screen it opens, so back returns to it; any other screen is
                // finished so screens do not pile up.
                if (current != R.id.itemHome) activity.finish()
            }
            // Returning true marks the tapped item as selected, Rate included.
            true
        }
    }

    private fun openWhatsApp(activity: AppCompatActivity) {
        val preferences = activity.getSharedPreferences("myApp", Context.MODE_PRIVATE)
        val url = "https://api.whatsapp.com/send?phone=" + "+91 ${preferences.getString("admin_whatsapp", "")}"
        try {
            // Throws NameNotFoundException when the app is absent, which skips the chat and shows
            // the toast.
            activity.packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: PackageManager.NameNotFoundException) {
            Toast.makeText(activity, "Whatsapp app not installed in your phone", Toast.LENGTH_SHORT).show()
        }
    }
}
