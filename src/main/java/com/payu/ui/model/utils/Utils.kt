package com.payu.ui.model.utils

import android.content.Context
import com.payu.base.models.CardType
import com.payu.base.models.InternalConfig
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import java.util.Calendar
import java.util.Locale

/**
 * Rules shared by the payment screens: amounts, field checks, option look-ups and offers.
 * Options name their bank or app in otherParams["bankCode"]; "UPI" (pay to a VPA) and "TEZOMNI"
 * (pay by phone number) are the UPI collect options, the other UPI options are intent apps.
 */
object Utils {

    private const val BANK_CODE = "bankCode"
    private const val UPI_COLLECT = "UPI"
    private const val PHONE_COLLECT = "TEZOMNI"
    private const val TOP_BANK_COUNT = 6

    /** The global vault session: the stored user token and the phone number it belongs to. */
    const val GV_PREFERENCES = "payu_global_vault"
    private const val GV_USER_TOKEN = "gv_user_token"
    private const val GV_PHONE = "gv_phone"

    /**
     * Both patterns must match the whole string, because they are used through Regex.matches.
     */
    private val PAN = Regex("[A-Z]{5}[0-9]{4}[A-Z]")
    private val NAME = Regex("[A-Za-z][A-Za-z .']*")

    /** "1000" gives "₹1,000.00", "102.5" gives "₹102.50"; null when the text is not a number. */
    fun formatAmount(amount: String?): String? {
        // Parsing ignores locale. Formatting uses Locale.US, so grouping is always "," and the
        // decimal mark ".".
        val value = amount?.toDoubleOrNull() ?: return null
        return "\u20B9" + String.format(Locale.US, "%,.2f", value)
    }

    /** MMYY, with or without a separator ("1227", "12/27"): a real month that has not passed yet. */
    fun isValidExpiry(expiry: String, today: Calendar = Calendar.getInstance()): Boolean {
        val digits = expiry.filter { it.isDigit() }
        // Digits are counted apart from the separator, and the length cap allows one other
        // character at most: "12/27" passes, "12//27" fails.
        if (digits.length != 4 || expiry.length > 5) return false
        val month = digits.substring(0, 2).toInt()
        // Two-digit years map into 2000 to 2099.
        val year = 2000 + digits.substring(2).toInt()
        val thisYear = today.get(Calendar.YEAR)
        // Calendar months count from 0, hence the +1. A card expiring in the current month still
        // passes.
        return month in 1..12 && (year > thisYear || (year == thisYear && month >= today.get(Calendar.MONTH) + 1))
    }

    /** Letters first, then letters, spaces, dots and apostrophes; surrounding spaces are ignored. */
    fun isValidNameOnCard(name: String): Boolean = NAME.matches(name.trim())

    /** Five letters, four digits, one letter, e.g. "ABCDE1234F"; lower case is accepted. */
    fun isValidPanNumber(pan: String): Boolean = PAN.matches(pan.trim().uppercase(Locale.US))

    /** Whether an optional library is on the classpath, by one of its class names. */
    fun isSdkAvailable(className: String): Boolean =
        try {
            // Loading the class runs its static initialiser. Only a missing class counts as
            // unavailable; other errors propagate.
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            false
        }

    /**
     * Null params give null rather than throwing.
     */
    fun getValueFromPaymentOption(key: String, params: Map<String, Any?>?): Any? = params?.get(key)

    /**
     * otherParams that is not a map, or that lacks the key, gives null. Other values compare by
     * their toString.
     */
    fun bankCode(option: PaymentOption?): String? = (option?.otherParams as? Map<*, *>)?.get(BANK_CODE)?.toString()

    /**
     * An exact, case-sensitive match on the bank code.
     */
    fun isPaymentOptionAvailable(list: ArrayList<PaymentOption>, code: String): Boolean = list.any { bankCode(it) == code }

    fun isPaymentTypeAvailable(list: ArrayList<PaymentOption>, type: PaymentType): Boolean = list.any { it.paymentType == type }

    /** The VPA collect option, or else the phone-number collect option. */
    fun getUpiCollectPaymentOption(list: ArrayList<PaymentOption>): PaymentOption? =
        list.firstOrNull { bankCode(it) == UPI_COLLECT } ?: list.firstOrNull { bankCode(it) == PHONE_COLLECT }

    /** The UPI apps the payment can be handed to: every UPI option but the collect ones. */
    fun getIntentAppsList(list: ArrayList<PaymentOption>): ArrayList<PaymentOption>? =
        list.filterTo(ArrayList()) { it.paymentType == PaymentType.UPI && bankCode(it) != UPI_COLLECT && bankCode(it) != PHONE_COLLECT }

    /** The first banks the gateway lists for net banking, shown as a grid above the full list. */
    fun getTopBankList(): ArrayList<PaymentOption> =
        SdkUiInitializer.apiLayer?.paymentModes.orEmpty()
            .filter { it.type == PaymentType.NB }
            .flatMap { it.optionDetail.orEmpty() }
            .take(TOP_BANK_COUNT)
            .toCollection(ArrayList())

    fun getPaymentModel(option: PaymentOption, state: PaymentFlowState?): PaymentModel? = PaymentModel(option, state)

    fun isEnachPayment(paymentType: PaymentType?): Boolean = paymentType == PaymentType.ENACH

    /**
     * Every other type, and null, gets the cards placeholder.
     */
    fun getDefaultDrawable(type: PaymentType?): Int = when (type) {
        PaymentType.UPI -> R.drawable.payu_upi
        PaymentType.EMI -> R.drawable.payu_emi
        else -> R.drawable.payu_cards_placeholder
    }

    /**
     * Null when no note is configured for the type.
     */
    fun getCustomeNoteDetails(paymentType: PaymentType, customNoteDetails: Map<PaymentType, String>?): String? =
        customNoteDetails?.get(paymentType)

    /** The standing instruction's summary ("Autopay of ₹1,000.00 every 1 month, from ... to ..."); null for a one-off payment. */
    fun getSiSummary(context: Context, si: PayUSIParams?): String? = si?.let {
        // The argument order must match the placeholders of payu_si_summary: amount, interval,
        // cycle, start, end.
        context.getString(R.string.payu_si_summary, formatAmount(it.billingAmount), it.billingInterval, it.billingCycle,
            it.paymentStartDate, it.paymentEndDate)
    }

    /**
     * Any offer held in InternalConfig counts as selected, whether or not it fits the current
     * option.
     */
    fun isOfferSelected(): Boolean = InternalConfig.offerInfo != null

    /** Whether the selected offer applies to this bank code and payment type. */
    fun isOfferAvailable(bankCode: String, paymentType: PaymentType): Boolean =
        InternalConfig.offerInfo?.isValidFor(paymentType.name, bankCode = bankCode) == true

    /** The offer category of a payment type or card type name ("UPI", "CC"...), null for none. */
    fun getCategoryForOffer(name: String?): String? =
        name?.takeIf { n -> PaymentType.values().any { it.name == n } || CardType.values().any { it.name == n } }

    /** The stored global vault user token (first) and the phone number shown for it (second). */
    fun getGlobalVaultStoredUserToken(context: Context): Pair<String?, String?> {
        val preferences = context.getSharedPreferences(GV_PREFERENCES, Context.MODE_PRIVATE)
        // The two values are read independently, so either can be null while the other is set.
        return Pair(preferences.getString(GV_USER_TOKEN, null), preferences.getString(GV_PHONE, null))
    }
}
