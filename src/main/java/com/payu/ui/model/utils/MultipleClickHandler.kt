package com.payu.ui.model.utils

import android.os.SystemClock

/**
 * Drops repeated taps: a click within the interval after the last accepted click is refused.
 */
object MultipleClickHandler {

    private var lastClickTime: Long? = null

    fun isSafeOnClickListener(interval: Long = 1000L): Boolean {
        val now = SystemClock.elapsedRealtime()
        // This state is shared across all buttons. A refused click leaves lastClickTime unchanged.
        lastClickTime?.let { if (now - it < interval) return false }
        lastClickTime = now
        return true
    }
}
