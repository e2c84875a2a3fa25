/*
 * Shows the stored wallet balance and sends the user to the wallet's other screens.
 * attachBaseContext runs first and reads the "lang" entry from the "myApp" preferences, so every
 * string this screen loads is resolved in that language. onCreate then inflates the layout, reads
 * "wallet" from the same preferences and wires the row buttons and the bottom navigation bar. The
 * preferences field must be set before any bottom-bar tap, because the itemRate branch reads the
 * WhatsApp number from it.
 */
package com.calrovex

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.calrovex.databinding.ActivityWalletBinding

class Wallet : AppCompatActivity() {
    private lateinit var binding: ActivityWalletBinding
    private lateinit var preferences: SharedPreferences


    /**
     * This runs before onCreate, while the activity's own context is not yet attached, so the
     * preferences are opened from newBase and the wrapped context is handed to super.
     */
    override fun attachBaseContext(newBase: Context) {
        val prefs = newBase.getSharedPreferences("myApp", MODE_PRIVATE)
        // Falls back to "en" both when the key is missing and when the stored value comes back
        // null.
        val lang = prefs.getString("lang", "en") ?: "en"
        super.attachBaseContext(LocaleHelper.setLocale(newBase, lang))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWalletBinding.inflate(layoutInflater)
        setContentView(binding.root)

        preferences = getSharedPreferences("myApp", MODE_PRIVATE)

        // The stored string is shown as it is, and "0" only when no "wallet" entry exists; it is
        // read once here and is not refreshed when the user returns from the screens opened below.
        binding.tvWallet.text = preferences.getString("wallet", "0")
        // These rows start their screens on top of this one without finishing it, so Back returns
        // here.
        binding.llAdd.setOnClickListener {
            startActivity(Intent(this, Add::class.java))
        }

        binding.llWithdraw.setOnClickListener {
            startActivity(Intent(this, Withdraw::class.java))
        }

        binding.llTransaction.setOnClickListener {
            startActivity(Intent(this, Transaction::class.java))
        }

        binding.llBids.setOnClickListener {
            startActivity(Intent(this, Bids::class.java))
        }

        binding.llWins.setOnClickListener {
            startActivity(Intent(this, Wins::class.java))
        }
        binding.ivBack.setOnClickListener {
            finish()
        }
        // The wallet item is selected before the listener is attached, so this assignment triggers
        // no navigation.
        binding.bottom.selectedItemId = R.id.itemWallet
        binding.bottom.itemRippleColor = null
        binding.bottom.itemBackground = null
        binding.bottom.elevation = 0f // Remove elevation (shadow)

        // Home, Bids and History replace this activity, Wallet does nothing, and Rate opens
        // WhatsApp while this screen stays open; returning true for every id keeps the tapped item
        // shown as selected.
        binding.bottom.setOnItemSelectedListener { menu ->
            when (menu.itemId) {

                R.id.itemHome -> {
                    startActivity(Intent(this, Home::class.java))
                    finish()
                }

                R.id.itemWallet -> {}

                R.id.itemBids -> {
                    startActivity(Intent(this, Bids::class.java))
                    finish()
                }

                R.id.itemRate -> {
                    // The stored number follows "+91 " with a space between them; with no stored
                    // number the link ends in just "+91 ".
                    val url = "https://api.whatsapp.com/send?phone=" + "+91 ${preferences.getString("admin_whatsapp","")}"
                    try {
                        // This call only checks that the app is installed; a missing package
                        // throws NameNotFoundException, which skips the link and shows the toast
                        // instead.
                        packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
                        val i = Intent(Intent.ACTION_VIEW)
                        i.setData(Uri.parse(url))
                        startActivity(i)
                    } catch (e: PackageManager.NameNotFoundException) {
                        Toast.makeText(this, "Whatsapp app not installed in your phone", Toast.LENGTH_SHORT).show()
                        e.printStackTrace()
                    }
                }

                R.id.itemHistory -> {
                    startActivity(Intent(this, Transaction::class.java))
                    finish()
                }
            }
            true
        }
    }
}
