package com.payu.ui.view.fragments

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.ViewModelProvider
import com.payu.ui.viewmodel.WalletViewModel

/**
 * Hands each change of the wallet screen's phone (or UPI ID) field to the screen's WalletViewModel,
 * which re-checks the text and the Verify button. The model already exists in the fragment's store
 * by the time the field can change.
 */
class PhoneNumberTextWatcher(private val fragment: WalletFragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // The model is looked up on every change; ViewModelProvider returns the instance already
        // in the fragment's store.
        ViewModelProvider(fragment)[WalletViewModel::class.java].onPhoneNumberChanged(s.toString())
    }
}
