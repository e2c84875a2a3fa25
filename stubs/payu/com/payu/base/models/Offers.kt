// Stand-in for the payment maker's base library (com.payu.base): offers and their rules.
package com.payu.base.models

/**
 * offerType "CASHBACK" leaves the amount; any other type takes the discount off it. The rules name
 * the categories (PaymentType or CardType names), bank codes and card BINs the offer is valid for;
 * a null or empty rule allows any.
 */
class OfferInfo(
    val offerKey: String? = null,
    val title: String? = null,
    val description: String? = null,
    val offerType: String? = null,
    val discountDetailsOfOffers: DiscountDetails? = null,
    val isNoCostEmi: Boolean = false,
    val categories: ArrayList<String>? = null,
    val bankCodes: ArrayList<String>? = null,
    val cardBins: ArrayList<String>? = null
) : SerialParcelable() {
    fun isValidFor(category: String?, cardNumber: String? = null, bankCode: String? = null) =
        (categories.isNullOrEmpty() || categories.any { it.equals(category, true) }) &&
            (bankCodes.isNullOrEmpty() || bankCode in bankCodes) &&
            (cardBins.isNullOrEmpty() || cardBins.any { cardNumber?.startsWith(it) == true })
}

class DiscountDetails(val discount: Double?) : SerialParcelable()

class ValidateOfferInfo(val isValid: Boolean?, val validateofferDetails: List<ValidateOfferDetails?>?)

class ValidateOfferDetails(val offerType: String?)
