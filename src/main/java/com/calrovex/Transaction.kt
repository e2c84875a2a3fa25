/*
 * Shows the transaction history through view binding. The back arrow finishes the screen, and the
 * bottom bar marks History as the current tab.
 */
package com.calrovex

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.calrovex.databinding.ActivityTransactionBinding

/**
 * Transaction history, reached from Wallet's card and its History tab.
 */
class Transaction : AppCompatActivity() {
    private lateinit var binding: ActivityTransactionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTransactionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.ivBack.setOnClickListener { finish() }
        // With current set to itemHistory, tapping History does nothing. Any other tab starts its
        // screen and finishes this one, because current is not itemHome.
        BottomBar.bind(this, binding.bottom, R.id.itemHistory, Transaction::class.java)
    }
}
