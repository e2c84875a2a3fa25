// Stand-in for the payment maker's card scanner: the answer of a scan.
package com.payu.cardscanner.callbacks

import com.payu.cardscanner.model.PUCardRecognizer
import com.payu.cardscanner.model.PUError

interface PayUCardListener {
    fun onSuccess(result: PUCardRecognizer)
    fun onFailure(error: PUError)
}
