package com.payu.ui

import com.payu.base.BaseApiLayer

/**
 * Holds the api layer the payment screens talk to. The calling app sets it before it opens them.
 */
object SdkUiInitializer {
    /**
     * JvmField exposes a plain static field to Java callers; getApiLayer returns the same value.
     */
    @JvmField
    var apiLayer: BaseApiLayer? = null

    fun getApiLayer(): BaseApiLayer? = apiLayer
}
