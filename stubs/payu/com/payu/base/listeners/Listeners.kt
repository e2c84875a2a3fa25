// Stand-in for the payment maker's base library (com.payu.base): the callbacks of its api layer.
package com.payu.base.listeners

import com.payu.base.models.CardBinInfo
import com.payu.base.models.EMIOption
import com.payu.base.models.ImageDetails
import com.payu.base.models.ValidateOfferInfo

interface OnValidateOfferListener {
    fun onValidateOfferResponse(validateOfferInfo: ValidateOfferInfo?)
}

interface OnFetchImageListener {
    fun onImageGenerated(result: ImageDetails)
}

/** Gets the priced tenures of each requested bank, keyed by bank code. */
interface OnEmiDetailsListener {
    fun onEmiDetailsReceived(emiDetails: HashMap<String, ArrayList<EMIOption>>)
}

/** Gets what the gateway knows of a card's BIN, null for a BIN it does not know. */
interface OnCardBinInfoListener {
    fun onCardBinInfo(cardBinInfo: CardBinInfo?)
}

/** Gets whether the gateway finds an account for the UPI ID or phone number asked of it. */
interface OnVerifyEligibilityListener {
    fun onVerifyEligibilityResponse(isEligible: Boolean)
}
