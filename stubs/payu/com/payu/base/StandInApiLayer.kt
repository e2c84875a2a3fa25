// Stand-in for the payment gateway: answers from the payment it is given, without any network.
package com.payu.base

import com.payu.base.listeners.OnCardBinInfoListener
import com.payu.base.listeners.OnEmiDetailsListener
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.listeners.OnVerifyEligibilityListener
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.CheckoutConfig
import com.payu.base.models.EMIOption
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PayUToolbar
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentResult
import com.payu.base.models.PaymentType
import com.payu.base.models.ValidateOfferDetails
import com.payu.base.models.ValidateOfferInfo
import com.payu.base.models.calculateEmi.CalculateEmiRequest
import kotlin.math.pow
import kotlin.math.round

class StandInApiLayer(
    payUPaymentParams: PayUPaymentParams,
    config: CheckoutConfig = CheckoutConfig(),
    override val paymentModes: ArrayList<PaymentMode> = arrayListOf(),
    override val offers: ArrayList<OfferInfo> = arrayListOf(),
    override val quickOptions: ArrayList<PaymentMode> = arrayListOf(),
    /** The gateway's BIN table: a card's first six digits to what is known of it. */
    val cardBins: Map<String, CardBinInfo> = emptyMap(),
    /** The payers the gateway knows: UPI IDs and phone numbers that have an account. */
    val payerAccounts: Set<String> = emptySet()
) : BaseApiLayer(payUPaymentParams, config) {
    /** A payment answers not completed unless a test sets this. */
    var paymentSucceeds = false

    /** Checks the selected offer, or else every offer, against the offer's rules; a card's bank comes from its BIN. */
    override fun validateOfferDetails(category: String, cardNumber: String?, bankCode: String?, vpa: String?, listener: OnValidateOfferListener) {
        val bank = bankCode ?: cardNumber?.let { cardBins[it.take(6)]?.bankCode }
        val valid = (InternalConfig.offerInfo?.let { listOf(it) } ?: offers).filter { it.isValidFor(category, cardNumber, bank) }
        listener.onValidateOfferResponse(ValidateOfferInfo(valid.isNotEmpty(),
            valid.map { ValidateOfferDetails(it.offerType) }))
    }

    override fun getImageForPaymentOption(imageParam: ImageParam, imageRequestListener: OnFetchImageListener) =
        imageRequestListener.onImageGenerated(ImageDetails(imageParam.iconResId))

    /** No network: the merchant's logo resource stands in for the image at the URL. */
    override fun getBitmapImageFormURL(url: String, listener: OnFetchImageListener) =
        listener.onImageGenerated(ImageDetails(config?.merchantLogo))

    override fun updatePaymentState(paymentModel: PaymentModel?, toolbar: PayUToolbar?) {
        paymentModel ?: return
        if (paymentModel.paymentFlowState?.paymentState != null) {
            onPaymentStateUpdate?.invoke(paymentModel)
            return
        }
        val option = paymentModel.paymentOption
        val offer = InternalConfig.offerInfo?.takeIf {
            option != null && it.offerType != "CASHBACK" && it.isValidFor(category(option), (option as? CardOption)?.cardNumber, bankCode(option))
        }
        // The amount is worked out here rather than by a gateway. It is the params' amount, less
        // the discount of a valid offer that is not a cashback, plus additionalCharge and gst. An
        // amount that does not parse counts as 0.
        val amount = (payUPaymentParams?.amount?.toDoubleOrNull() ?: 0.0) - (offer?.discountDetailsOfOffers?.discount ?: 0.0) +
            (option?.additionalCharge ?: 0.0) + (option?.gst ?: 0.0)
        val outcome = if (paymentSucceeds) "completed" else "not completed"
        val message = "Payment of %.2f by %s %s".format(amount, option?.bankName ?: option?.paymentType, outcome)
        onPaymentResult?.invoke(PaymentResult(message, paymentModel))
    }

    /** Prices every tenure of each requested bank; a valid no-cost EMI offer gives the interest back as discount. */
    override fun calculateEmiApi(request: CalculateEmiRequest, listener: OnEmiDetailsListener) {
        val p = request.amount
        val banks = flatten(paymentModes.filter { it.type == PaymentType.EMI }.flatMap { it.optionDetail.orEmpty() })
            .filter { it is EMIOption && it.isBankOption }
        val result = HashMap<String, ArrayList<EMIOption>>()
        for (code in request.bankCodes) {
            val bank = banks.firstOrNull { bankCode(it) == code } ?: continue
            val noCost = offers.any { it.isNoCostEmi && it.offerKey in request.offerKeys.orEmpty() && it.isValidFor(PaymentType.EMI.name, null, code) }
            result[code] = bank.optionList.orEmpty().filterIsInstance<EMIOption>().mapTo(ArrayList()) { tenure ->
                tenure.clone().apply {
                    // Tenures are priced here with the reducing-balance formula rather than by a
                    // gateway. For example, 12000 at 12% a year over 12 months gives r 0.01,
                    // emiValue 1066.19 and interestCharged 794.23. Under a no-cost offer the same
                    // tenure gives emiValue 1000 and interestCharged 744.92, all of which comes
                    // back as discount.
                    val r = interestRate / 12 / 100
                    val k = if (r == 0.0) 1.0 / months else r * (1 + r).pow(months) / ((1 + r).pow(months) - 1)
                    emiValue = cents(if (noCost) p / months else p * k)
                    interestCharged = cents(if (noCost) p - p / (k * months) else p * k * months - p)
                    discount = if (noCost) interestCharged else 0.0
                }
            }
        }
        listener.onEmiDetailsReceived(result)
    }

    override fun fetchCardBinInfo(cardNumber: String, listener: OnCardBinInfoListener) =
        listener.onCardBinInfo(cardBins[cardNumber.take(6)])

    override fun verifyEligibilityDetails(detail: String, listener: OnVerifyEligibilityListener) =
        listener.onVerifyEligibilityResponse(detail.trim().lowercase() in payerAccounts)

    private fun flatten(list: List<PaymentOption>): List<PaymentOption> = list.flatMap { listOf(it) + flatten(it.optionList.orEmpty()) }

    private fun bankCode(option: PaymentOption) = (option.otherParams as? Map<*, *>)?.get("bankCode") as? String

    private fun category(option: PaymentOption) = (option as? CardOption)?.cardBinInfo?.cardType?.name ?: option.paymentType?.name

    private fun cents(value: Double) = round(value * 100) / 100
}
