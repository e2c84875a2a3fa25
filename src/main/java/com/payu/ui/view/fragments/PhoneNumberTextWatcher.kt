package com.payu.ui.view.fragments

import android.text.Editable
import android.text.TextWatcher

/**
 * Enables the wallet screen's verify button while the phone (or VPA) field holds text.
 */
class PhoneNumberTextWatcher(private val fragment: WalletFragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        fragment.updateVerifyButton(!s.isNullOrBlank())
    }
}
