/*
 * Hands each screen view model the same application and argument map, creating one of four classes
 * that matches the requested class exactly; any other class, including a subclass of these, throws
 * IllegalArgumentException.
 */
package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds the screen view models that take the screen's arguments as a map.
 */
class EmiViewModelFactory(
    private val application: Application,
    private val map: Map<String, Any?>
) : ViewModelProvider.Factory {

    /**
     * The when yields a ViewModel, so the cast to T is unchecked; it holds because each branch
     * builds exactly the class it matched.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        BankListViewModel::class.java -> BankListViewModel(application, map)
        WalletViewModel::class.java -> WalletViewModel(application, map)
        CardViewModel::class.java -> CardViewModel(application, map)
        TenureViewModel::class.java -> TenureViewModel(application, map)
        else -> throw IllegalArgumentException("Unknown view model: " + modelClass.name)
    } as T
}
