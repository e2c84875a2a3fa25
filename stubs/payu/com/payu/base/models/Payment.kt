// Stand-in for the payment maker's base library (com.payu.base): the payment, its flow and its settings.
package com.payu.base.models

/** Every state is an eligibility screen the api layer asks the UI to show before paying. */
enum class PaymentState {
    VPAEligibility, MobileEligibility, CardTenureEligibility, CardnumTenureEligibility,
    MobilePanTenureEligibility, CardnumMobileTenureEligibility, CardMobileTenureEligibility
}

class PaymentFlowState : SerialParcelable() {
    var paymentState: PaymentState? = null
}

class PaymentModel(
    var paymentOption: PaymentOption? = null,
    var paymentFlowState: PaymentFlowState? = null
) : SerialParcelable()

class PaymentResult(val message: String, val paymentModel: PaymentModel)

/** payUSIParams: set when the payment is a standing instruction (a recurring charge). */
class PayUPaymentParams(var amount: String? = null, var phone: String? = null, var payUSIParams: PayUSIParams? = null)

/** The standing instruction: billingAmount every billingInterval billingCycles (e.g. 1 "month"), between the two dates. */
class PayUSIParams(
    var billingAmount: String? = null,
    var billingCycle: String? = null,
    var billingInterval: Int = 1,
    var paymentStartDate: String? = null,
    var paymentEndDate: String? = null
)

/** merchantLogo is a drawable resource id; customNoteDetails gives a note per payment type. */
class CheckoutConfig(
    var primaryColor: String? = null,
    var baseTextColor: String? = null,
    var merchantLogo: Int? = null,
    var customNoteDetails: Map<PaymentType, String>? = null
)

class PayUToolbar

class ImageParam(val paymentOption: PaymentOption, val isOfferAvailable: Boolean, val iconResId: Int)

class ImageDetails(val imageResId: Int?)

object InternalConfig {
    @JvmField
    var offerInfo: OfferInfo? = null
    var emiOfferInfo: OfferInfo? = null
    var interestCharged: Double? = null
    var logo: String? = null

    fun getOfferInfo() = offerInfo
}
