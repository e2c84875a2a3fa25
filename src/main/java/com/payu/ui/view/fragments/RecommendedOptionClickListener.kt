package com.payu.ui.view.fragments

import androidx.lifecycle.ViewModelProvider
import com.payu.base.models.PaymentMode
import com.payu.ui.viewmodel.PaymentOptionViewModel

/**
 * Hands a tapped recommended option to the checkout's shared view model.
 */
class RecommendedOptionClickListener(private val fragment: PaymentOptionFragment) {

    fun onItemClick(paymentMode: PaymentMode) {
        // Scoped to the activity, so every fragment of the checkout shares this model instance.
        ViewModelProvider(fragment.requireActivity())[PaymentOptionViewModel::class.java].onPaymentModeClicked(paymentMode)
    }
}
