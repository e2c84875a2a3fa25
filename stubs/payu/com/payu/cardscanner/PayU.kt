// Stand-in for the payment maker's card scanner: there is no camera here, so every scan fails.
package com.payu.cardscanner

import android.content.Context
import com.payu.cardscanner.callbacks.PayUCardListener
import com.payu.cardscanner.model.PUError

object PayU {
    fun openScanner(context: Context, listener: PayUCardListener) =
        listener.onFailure(PUError("No camera is available to scan the card"))
}
