// Stand-in for the payment maker's base library (com.payu.base): what the screens ask of the payment gateway.
package com.payu.base

import com.payu.base.listeners.OnCardBinInfoListener
import com.payu.base.listeners.OnEmiDetailsListener
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.listeners.OnVerifyEligibilityListener
import com.payu.base.models.CheckoutConfig
import com.payu.base.models.ImageParam
import com.payu.base.models.OfferInfo
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PayUToolbar
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentResult
import com.payu.base.models.calculateEmi.CalculateEmiRequest

abstract class BaseApiLayer(
    @JvmField var payUPaymentParams: PayUPaymentParams?,
    @JvmField var config: CheckoutConfig?
) {
    /** The UI host registers these: show the eligibility screen of a model, show a payment's result. */
    var onPaymentStateUpdate: ((PaymentModel) -> Unit)? = null
    var onPaymentResult: ((PaymentResult) -> Unit)? = null

    abstract val quickOptions: ArrayList<PaymentMode>
    abstract val paymentModes: ArrayList<PaymentMode>
    abstract val offers: ArrayList<OfferInfo>

    fun getPayUPaymentParams() = payUPaymentParams
    fun getConfig() = config

    abstract fun validateOfferDetails(category: String, cardNumber: String?, bankCode: String?, vpa: String?, listener: OnValidateOfferListener)
    abstract fun getImageForPaymentOption(imageParam: ImageParam, imageRequestListener: OnFetchImageListener)
    abstract fun getBitmapImageFormURL(url: String, listener: OnFetchImageListener)
    abstract fun updatePaymentState(paymentModel: PaymentModel?, toolbar: PayUToolbar?)
    abstract fun calculateEmiApi(request: CalculateEmiRequest, listener: OnEmiDetailsListener)
    abstract fun fetchCardBinInfo(cardNumber: String, listener: OnCardBinInfoListener)
    abstract fun verifyEligibilityDetails(detail: String, listener: OnVerifyEligibilityListener)
}
